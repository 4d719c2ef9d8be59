/*
 * Three lifecycle states, declared in order: not initialized, initializing, initialized.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

public enum AgentManagerState {
    NotInitialized,
    Initializing,
    Initialized
}
