package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;

import java.util.List;

/**
 * The test events waiting to be sent by the events queue sender.
 */
public class EventsQueue extends OutgoingMessageQueue<BaseEvent> {

    public EventsQueue() {
        super("EventsQueue");
    }

    public void enqueueEvent(BaseEvent event) {
        // Null events are dropped without notice.
        if (event == null) {
            return;
        }
        enqueueMessage(event);
    }

    /**
     * Hands events back to the queue, with no null check here, unlike enqueueEvent.
     */
    public void requeueEvents(List<BaseEvent> events) {
        requeueMessages(events);
    }
}
