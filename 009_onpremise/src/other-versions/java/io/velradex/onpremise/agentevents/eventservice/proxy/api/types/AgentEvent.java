/*
 * Abstract base of all agent events, holding an event code and a creation timestamp in
 * milliseconds. Jackson picks the concrete subclass from the existing "type" property.
 * AgentEventCode writes itself as its integer, so a registered name such as "1012" lines up with
 * EXECUTION_ID_CREATED, the code ExecutionIdCreatedEvent passes to its superclass. A type value
 * with no registered name, such as 1000, is read as a GenericMessageEvent. Lombok @Data supplies
 * the accessors, equals and hashCode.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Data;

@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type",
        defaultImpl= StringDataEvents.GenericMessageEvent.class)
@JsonSubTypes({@JsonSubTypes.Type(value = AgentStartedEvent.class, name = "1001"),
               @JsonSubTypes.Type(value = PingDataEvents.AgentShutdownEvent.class, name = "1002"),
               @JsonSubTypes.Type(value = PingDataEvents.PingDataEvent.class, name = "1003"),
               @JsonSubTypes.Type(value = ConfigChangedEvent.class, name = "1004"),
               @JsonSubTypes.Type(value = SimpleEvents.FirstCoveragePerformedEvent.class, name = "1005"),
               @JsonSubTypes.Type(value = AnonymousExecutionEvents.AnonymousExecutionFoundEvent.class, name = "1006"),
               @JsonSubTypes.Type(value = AnonymousExecutionEvents.AnonymousExecutionNotFoundEvent.class, name = "1007"),
               @JsonSubTypes.Type(value = SimpleEvents.AgentMutedEvent.class, name = "1008"),
               @JsonSubTypes.Type(value = SimpleEvents.AgentUnmutedEvent.class, name = "1009"),
               @JsonSubTypes.Type(value = SimpleEvents.FirstFootprintsAddedToBufferEvent.class, name = "1010"),
               @JsonSubTypes.Type(value = ExecutionIdEvents.ExecutionIdCreatedEvent.class, name = "1012"),
               @JsonSubTypes.Type(value = ExecutionIdEvents.ExecutionIdDeletedEvent.class, name = "1013"),
               @JsonSubTypes.Type(value = StringDataEvents.GenericMessageEvent.class, name = "2000"),
               @JsonSubTypes.Type(value = StringDataEvents.GenericMessageSuperUserEvent.class, name = "2999"),
               @JsonSubTypes.Type(value = StringDataEvents.GenericWarningEvent.class, name = "3000"),
               @JsonSubTypes.Type(value = StringDataEvents.GenericWarningSuperUserEvent.class, name = "3999"),
               @JsonSubTypes.Type(value = StringDataEvents.GenericErrorEvent.class, name = "4000"),
               @JsonSubTypes.Type(value = StringDataEvents.GenericErrorSuperUserEvent.class, name = "4999"),
               @JsonSubTypes.Type(value = StringDataEvents.BuildMapSubmitErrorEvent.class, name = "4005"),
               @JsonSubTypes.Type(value = StringDataEvents.FootprintsSubmitErrorEvent.class, name = "4006"),
               @JsonSubTypes.Type(value = StringDataEvents.TestEventsSubmitErrorEvent.class, name = "4007"),
               @JsonSubTypes.Type(value = StringDataEvents.ExternalDataSubmitErrorEvent.class, name = "4008")
               }
)

public abstract class AgentEvent {
    // Written under the "type" property that the type info reads, and null when the event is built
    // through the no-argument constructor.
    private AgentEventCode type;
    // Taken from System.currentTimeMillis at construction, so it is wall-clock milliseconds since
    // the epoch.
    private long utcTimestamp_ms;

    public AgentEvent()
    {
        // Leaves the type null while still stamping the current time, giving Jackson a public
        // constructor to instantiate subclasses before filling fields from JSON.
        this(null);
    }

    protected AgentEvent(AgentEventCode type)
    {
        this.type = type;
        utcTimestamp_ms = System.currentTimeMillis();
    }

    @Override
    public String toString()
    {
        // Wraps the attributes in parentheses, e.g. (event type=AGENT_PING(1003),
        // utcTimestamp_ms=...).
        return String.format("(%s)", toStringAttrs());
    }

    // Protected hook so subclasses can append their own attributes inside the same parenthesized
    // format.
    protected String toStringAttrs()
    {
        return String.format("event type=%s, utcTimestamp_ms=%s", type, utcTimestamp_ms);
    }
}
