/*
 * Callback that receives agent internal events of type T, one call per event.
 */
package io.velradex.onpremise.agents.events;

public interface AgentInternalEventListener<T> {

    void handleEvent(T event);

}
