package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * The type of an agent event, sent as its numeric code: AgentEventCode for the common events, and
 * enums such as TestListenerEventTypes for a program's own events.
 */
public interface IAgentEventType {

    /**
     * A code that is already registered by another enum is ignored by the registry, which keeps
     * the first type.
     */
    int getCode();

    /**
     * The event class of this type; null where AgentEvent lists the class for the code itself.
     */
    default Class<? extends AgentEvent> getEventClass() {
        return null;
    }
}
