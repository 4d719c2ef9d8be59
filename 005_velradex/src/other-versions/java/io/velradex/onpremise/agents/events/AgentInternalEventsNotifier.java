package io.velradex.onpremise.agents.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentInternalEventsNotifier {

    private final ConcurrentMap<Class<? extends AgentInternalEvent>, List<AgentInternalEventListener>> listenersMap = new ConcurrentHashMap<>();

    @SuppressWarnings("uncheked")
    public <T extends AgentInternalEvent> void addListener(Class<T> eventType, AgentInternalEventListener<T> listener) {
        if (null == eventType || null == listener)
            return;

        // Listeners are appended per exact event class; the same listener added twice is called
        // twice. The list is copy-on-write, so adds may safely race with notification.
        listenersMap.computeIfAbsent(eventType, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public void notifyListeners(AgentInternalEvent agentInternalEvent) {
        // Lookup uses the event's exact runtime class, so listeners for a supertype or interface
        // are not called. A null event throws here.
        List<AgentInternalEventListener> agentInternalEventListeners = listenersMap.getOrDefault(agentInternalEvent.getClass(), Collections.EMPTY_LIST);
        // A listener that throws stops the remaining listeners.
        agentInternalEventListeners.forEach(l -> l.handleEvent(agentInternalEvent));
    }

}
