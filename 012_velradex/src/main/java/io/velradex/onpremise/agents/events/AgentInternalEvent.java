/*
 * Marker type for events that the notifier dispatches to listeners by class.
 */
package io.velradex.onpremise.agents.events;

public interface AgentInternalEvent {
}
