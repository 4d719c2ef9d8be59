/*
 * Dispatches internal events to listeners registered per event class, kept in two concurrent maps:
 * one for listeners that receive the event and one for argument-less action listeners.
 * Registration creates a type's list on first use. Notification looks up the event's exact runtime
 * class, so listeners registered for a supertype or interface are not reached. Listeners run
 * synchronously on the notifying thread, consumer listeners first, then action listeners.
 */
package io.velradex.onpremise.agents.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentInternalEventsNotifier {

    private static final Logger LOG = LogFactory.getLogger(AgentInternalEventsNotifier.class);

    /**
     * Lists are copy-on-write, so adding while notifying the same type is safe.
     */
    private final ConcurrentMap<Class<? extends AgentInternalEvent>, List<AgentInternalEventListener>> consumerListenersMap =
            new ConcurrentHashMap<>();

    /**
     * Same layout as the consumer map, for listeners that take no event.
     */
    private final ConcurrentMap<Class<? extends AgentInternalEvent>, List<AgentInternalEventActionListener>> actionListenersMap =
            new ConcurrentHashMap<>();

    public <T extends AgentInternalEvent> void addListener(Class<T> eventType, AgentInternalEventListener<T> listener) {
        // A null type or listener is ignored silently; registering the same listener twice makes
        // it run twice per event.
        if (eventType == null || listener == null) {
            return;
        }
        consumerListenersMap.computeIfAbsent(
                eventType,
                e -> new CopyOnWriteArrayList<>()
        ).add(listener);
    }

    public <T extends AgentInternalEvent> void addActionListener(Class<T> eventType, AgentInternalEventActionListener listener) {
        if (eventType == null || listener == null) {
            return;
        }
        actionListenersMap.computeIfAbsent(
                eventType,
                e -> new CopyOnWriteArrayList<>()
        ).add(listener);
    }

    public void notifyListeners(AgentInternalEvent agentInternalEvent) {
        if (agentInternalEvent == null) {
            return;
        }
        LOG.trace("notify listeners about " + agentInternalEvent);
        // An exception from a listener propagates and skips the remaining listeners, including all
        // action listeners if a consumer listener throws.
        notifyConsumerListeners(agentInternalEvent);
        notifyActionListeners(agentInternalEvent);

    }

    public void notifyListeners(AgentInternalEvent... agentInternalEvents) {
        if (agentInternalEvents == null) {
            return;
        }

        // Events go out in array order; the single-event overload drops null elements.
        for (AgentInternalEvent agentInternalEvent : agentInternalEvents) {
            notifyListeners(agentInternalEvent);
        }
    }

    private void notifyConsumerListeners(AgentInternalEvent agentInternalEvent) {
        // The empty-list default turns an event type with no listeners into a no-op.
        consumerListenersMap
                .getOrDefault(agentInternalEvent.getClass(), Collections.emptyList())
                .forEach(l -> l.handleEvent(agentInternalEvent));
    }

    private void notifyActionListeners(AgentInternalEvent agentInternalEvent) {
        actionListenersMap
                .getOrDefault(agentInternalEvent.getClass(), Collections.emptyList())
                .forEach(AgentInternalEventActionListener::handleEvent);
    }


}
