package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The event types by code, from the enums that register themselves beside AgentEventCode; a code
 * keeps the first type registered for it.
 */
public class AgentEventTypeRegistry {

    private static final Map<Integer, IAgentEventType> TYPES = new ConcurrentHashMap<>();

    public static <E extends Enum<E> & IAgentEventType> void registerAgentEventTypeClass(Class<E> typeClass) {
        for (E type : typeClass.getEnumConstants()) {
            // putIfAbsent keeps the first registration, so a later enum reusing a code is ignored
            // instead of replacing it.
            TYPES.putIfAbsent(type.getCode(), type);
        }
    }
}
