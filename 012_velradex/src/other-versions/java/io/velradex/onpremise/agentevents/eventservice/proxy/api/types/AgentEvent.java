/*
 * Root of all agent events: it records an AgentEventCode and a millisecond timestamp taken at
 * construction, and tells Jackson how to pick a concrete subclass from JSON. Subclasses pass their
 * fixed code up through the protected constructor and build their toString from toStringAttrs.
 * Lombok generates getters, setters, equals and hashCode over the two fields.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Equality and hash use only type and utcTimestamp_ms, so two events with the same code and the
 * same timestamp compare equal whatever their data.
 */
@EqualsAndHashCode
@Getter
@Setter
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property="type",
        defaultImpl = StringDataEvents.GenericMessageEvent.class)
@JsonSubTypes({
        // Each name must equal the code its subclass passes to super. Codes with no entry, such as
        // 1000, 3001 or 4001 to 4004, have no dedicated class here.
        @JsonSubTypes.Type(value = AgentStartedEvent.class,                 name = "1001"),
        @JsonSubTypes.Type(value = PingDataEvents.AgentShutdownEvent.class, name = "1002"),
        @JsonSubTypes.Type(value = PingDataEvents.PingDataEvent.class,      name = "1003"),
        @JsonSubTypes.Type(value = ConfigChangedEvent.class,                name = "1004"),
        @JsonSubTypes.Type(value = SimpleEvents.FirstCoveragePerformedEvent.class,name = "1005"),
        @JsonSubTypes.Type(value = AnonymousExecutionEvents.AnonymousExecutionFoundEvent.class, name = "1006"),
        @JsonSubTypes.Type(value = AnonymousExecutionEvents.AnonymousExecutionNotFoundEvent.class, name = "1007"),
        @JsonSubTypes.Type(value = SimpleEvents.AgentMutedEvent.class,      name = "1008"),
        @JsonSubTypes.Type(value = SimpleEvents.AgentUnmutedEvent.class,    name = "1009"),
        @JsonSubTypes.Type(value = SimpleEvents.FirstFootprintsAddedToBufferEvent.class, name = "1010"),
        @JsonSubTypes.Type(value = ExecutionIdEvents.ExecutionIdCreatedEvent.class, name = "1012"),
        @JsonSubTypes.Type(value = ExecutionIdEvents.ExecutionIdDeletedEvent.class, name = "1013"),

        @JsonSubTypes.Type(value = StringDataEvents.GenericMessageEvent.class, name = "2000"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericMessageSuperUserEvent.class, name = "2999"),

        @JsonSubTypes.Type(value = StringDataEvents.GenericWarningEvent.class, name = "3000"),
        @JsonSubTypes.Type(value = FootprintsQueueOverflowEvent.class, name = "3004"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericWarningSuperUserEvent.class, name = "3999"),

        @JsonSubTypes.Type(value = StringDataEvents.GenericErrorEvent.class, name = "4000"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericErrorSuperUserEvent.class, name = "4999"),
        @JsonSubTypes.Type(value = StringDataEvents.BuildMapSubmitErrorEvent.class, name = "4005"),
        @JsonSubTypes.Type(value = StringDataEvents.FootprintsSubmitErrorEvent.class, name = "4006"),
        @JsonSubTypes.Type(value = StringDataEvents.TestEventsSubmitErrorEvent.class, name = "4007"),
        @JsonSubTypes.Type(value = StringDataEvents.ExternalDataSubmitErrorEvent.class, name = "4008"),
        @JsonSubTypes.Type(value = StringDataEvents.FailedToCreateExecutionError.class, name = "4016"),
        @JsonSubTypes.Type(value = GitEvents.GitInfoEvent.class, name = "2500"),
        @JsonSubTypes.Type(value = GitEvents.GitVersionEvent.class, name = "2501"),
        @JsonSubTypes.Type(value = GitEvents.GitConfigurationEvent.class, name = "2502"),
        @JsonSubTypes.Type(value = GitEvents.GitDebugEvent.class, name = "5500"),
        @JsonSubTypes.Type(value = GitEvents.GitWarningEvent.class, name = "3500"),
        @JsonSubTypes.Type(value = GitEvents.GitErrorEvent.class, name = "4500")
})
public abstract class AgentEvent {

    // Null after the no-argument constructor until it is set.
    private AgentEventCode type;
    // Epoch milliseconds from System.currentTimeMillis(), which counts from the UTC epoch; it is
    // set in the type constructor and can be replaced through the setter.
    private long utcTimestamp_ms;

    public AgentEvent() {
        this(null);
    }

    protected AgentEvent(AgentEventCode type) {
        this.type = type;
        this.utcTimestamp_ms = System.currentTimeMillis();
    }

    public String toString() {
        return String.format("(%s)", toStringAttrs());
    }

    // Shared prefix for every subclass toString, for example "event type=AGENT_MUTED(1008),
    // utcTimestamp_ms=" followed by the count; a null type prints as type=null.
    protected String toStringAttrs() {
        return String.format("event type=%s, utcTimestamp_ms=%s", type, utcTimestamp_ms);
    }
}
