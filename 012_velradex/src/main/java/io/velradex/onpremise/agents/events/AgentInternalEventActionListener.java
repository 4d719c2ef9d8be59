/*
 * Listener that is called without the event, only told that one occurred.
 */
package io.velradex.onpremise.agents.events;

@FunctionalInterface
public interface AgentInternalEventActionListener {
    void handleEvent();
}
