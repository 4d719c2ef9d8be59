/*
 * Typed listener that receives each dispatched event of its registered class.
 */
package io.velradex.onpremise.agents.events;

@FunctionalInterface
public interface AgentInternalEventListener<T> {
    void handleEvent(T event);
}
