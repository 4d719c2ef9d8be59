package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;

/**
 * Describes the running agent for its lifecycle events; each program has its own.
 */
public interface AgentDescriptorCreator {

    /**
     * Each program supplies its own descriptor for its events.
     */
    AgentDescriptor create();
}
