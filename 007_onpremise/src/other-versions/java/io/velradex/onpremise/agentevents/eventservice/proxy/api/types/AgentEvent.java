/*
 * Serves as the Jackson-polymorphic base of all agent events: each event carries a numeric event
 * code and a wall-clock timestamp. On deserialization, Jackson reads the existing "type" property
 * and picks the subclass whose registered name equals that code. The code is written as a bare
 * number because AgentEventCode.getCode is the enum's @JsonValue. A "type" that is missing or has
 * no registered name falls back to GenericMessageEvent. The toString method delegates to
 * toStringAttrs, so subclasses can extend the printed attributes and keep the parenthesised
 * format.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import io.velradex.dependencies.lombok.Data;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AnonymousExecutionEvents.AnonymousExecutionFoundEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AnonymousExecutionEvents.AnonymousExecutionNotFoundEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents.ExecutionIdCreatedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents.ExecutionIdDeletedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.AgentShutdownEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.PingDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AgentMutedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AgentUnmutedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.FirstCoveragePerformedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.FirstFootprintsAddedToBufferEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.BuildMapSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.ExternalDataSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.FootprintsSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.TestEventsSubmitErrorEvent;

/**
 * This base class is an abstract representation of an AgentEvent.
 *
 */
@JsonTypeInfo(  
		use = JsonTypeInfo.Id.NAME, 
		include = JsonTypeInfo.As.EXISTING_PROPERTY, 
		property="type",
		defaultImpl = GenericMessageEvent.class
	)

@JsonSubTypes({
    // Each name must equal the getCode() value of the event's AgentEventCode; for example,
    // FootprintsQueueOverflowEvent is 3004, matching AGENT_FOOTPRINTS_QUEUE_FULL_SUPERUSER(3004).
    // Codes such as 1000 or 4001 are absent from this list, so they deserialize through
    // defaultImpl as GenericMessageEvent.
    @Type(value = AgentStartedEvent.class, name = "1001"),
    @Type(value = AgentShutdownEvent.class, name = "1002"),
    @Type(value = PingDataEvent.class, name = "1003"),
    @Type(value = ConfigChangedEvent.class, name = "1004"),
    @Type(value = FirstCoveragePerformedEvent.class, name = "1005"),
    @Type(value = AnonymousExecutionFoundEvent.class, name = "1006"),
    @Type(value = AnonymousExecutionNotFoundEvent.class, name = "1007"),
    @Type(value = AgentMutedEvent.class, name = "1008"),
    @Type(value = AgentUnmutedEvent.class, name = "1009"),
    @Type(value = FirstFootprintsAddedToBufferEvent.class, name = "1010"),
    @Type(value = ExecutionIdCreatedEvent.class, name = "1012"),
    @Type(value = ExecutionIdDeletedEvent.class, name = "1013"),
    @Type(value = GenericMessageEvent.class, name = "2000"),
    @Type(value = GenericMessageSuperUserEvent.class, name = "2999"),
    @Type(value = GenericWarningEvent.class, name = "3000"),
    @Type(value = FootprintsQueueOverflowEvent.class, name = "3004"),
    @Type(value = GenericWarningSuperUserEvent.class, name = "3999"),
    @Type(value = GenericErrorEvent.class, name = "4000"),  
    @Type(value = GenericErrorSuperUserEvent.class, name = "4999"),  
    @Type(value = BuildMapSubmitErrorEvent.class, name = "4005"),  
    @Type(value = FootprintsSubmitErrorEvent.class, name = "4006"),  
    @Type(value = TestEventsSubmitErrorEvent.class, name = "4007"),  
    @Type(value = ExternalDataSubmitErrorEvent.class, name = "4008"),  
})

@Data
public abstract class AgentEvent {
	
	// Events types
	private AgentEventCode type;
	// Milliseconds since the Unix epoch, from System.currentTimeMillis, which is UTC-based
	// regardless of the local time zone.
	private long utcTimestamp_ms;

	// Leaves type null. During deserialization Jackson fills type and utcTimestamp_ms afterwards
	// through the setters that @Data generates, replacing the construction-time timestamp.
	public AgentEvent(){
		this (null);
	}
	
	// Stamps the event at construction, not when it is sent.
	protected AgentEvent(AgentEventCode type) {
		super();
		this.type = type;
		this.utcTimestamp_ms = System.currentTimeMillis();
	}
	
	@Override
	public String toString() {
		// Wraps the attributes in parentheses; for example, a ping prints as "(event
		// type=AGENT_PING(1003), utcTimestamp_ms=...)".
		return String.format( "(%s)", this.toStringAttrs() );
	}
	
	protected String toStringAttrs() {
		// The type is printed through AgentEventCode.toString as NAME(code), or as "null" when the
		// no-argument constructor was used.
		return String.format( "event type=%s, utcTimestamp_ms=%s", type, utcTimestamp_ms);
	}
}
