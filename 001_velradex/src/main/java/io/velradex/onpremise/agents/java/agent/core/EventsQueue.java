/*
 * Typed OutgoingMessageQueue for BaseEvent that drops null events on enqueue and passes requeued
 * event lists straight to the base queue.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;

import java.util.List;

public class EventsQueue extends OutgoingMessageQueue<BaseEvent> {

	public void enqueueEvent(BaseEvent event) {
		// Null is dropped without error, so pushEvent(null) only logs.
		if (event == null) {
			return;
		}

		enqueueMessage(event);

	}

	public void requeueEvents(List<BaseEvent> events) {
		requeueMessages(events);
	}

}
