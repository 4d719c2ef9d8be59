/*
 * Root of the agent event hierarchy, holding an event type and a UTC millisecond timestamp that
 * every subclass shares. Jackson reads the existing "type" property and picks the concrete class
 * by matching its value against the names in JsonSubTypes, which follow the numeric codes of
 * AgentEventCode, whose constants are written as their integer code. Equality and hash code cover
 * only these two fields.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A type with no entry in the list below, such as 1000 or 4001, or no type at all, is read as
 * GenericMessageEvent.
 */
@JsonTypeInfo(
		  use = JsonTypeInfo.Id.NAME, 
		  include = JsonTypeInfo.As.EXISTING_PROPERTY,
		  property = "type",
		  defaultImpl = StringDataEvents.GenericMessageEvent.class)

@JsonSubTypes({
		// Names are the codes as strings, e.g. an incoming type of 1003, the code of AGENT_PING,
		// maps to PingDataEvent; a new event class needs both an AgentEventCode entry and a line
		// here to be read back as its own class.
		@JsonSubTypes.Type(value = AgentStartedEvent.class, name = "1001"),		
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
		@JsonSubTypes.Type(value = ContextPropagationTelemetryEvent.class, name = "1019"),
		@JsonSubTypes.Type(value = StringDataEvents.GenericMessageEvent.class, name = "2000"),
		@JsonSubTypes.Type(value = StringDataEvents.GenericMessageSuperUserEvent.class, name = "2999"),
		@JsonSubTypes.Type(value = StringDataEvents.GenericWarningEvent.class, name = "3000"),
		@JsonSubTypes.Type(value = FootprintsQueueOverflowEvent.class, name = "3004"),
		@JsonSubTypes.Type(value = StringCollectionDataEvent.SomeExecutionsNotResolvedBeforeShutdownWarningEvent.class, name = "3008"),
		@JsonSubTypes.Type(value = StringDataEvents.PerThreadCoverageDisabledWarning.class, name = "3010"),
		@JsonSubTypes.Type(value = StringDataEvents.TimeSyncFailedWarning.class, name = "3011"),
		@JsonSubTypes.Type(value = StringDataEvents.GenericWarningSuperUserEvent.class, name = "3999"),
		@JsonSubTypes.Type(value = StringDataEvents.GenericErrorEvent.class, name = "4000"),
		@JsonSubTypes.Type(value = StringDataEvents.GenericErrorSuperUserEvent.class, name = "4999"),
		@JsonSubTypes.Type(value = StringDataEvents.BuildMapSubmitErrorEvent.class, name = "4005"),
		@JsonSubTypes.Type(value = StringDataEvents.FootprintsSubmitErrorEvent.class, name = "4006"),
		@JsonSubTypes.Type(value = StringDataEvents.TestEventsSubmitErrorEvent.class, name = "4007"),
		@JsonSubTypes.Type(value = StringDataEvents.ExternalDataSubmitErrorEvent.class, name = "4008"),
		@JsonSubTypes.Type(value = StringDataEvents.FailedToCreateExecutionError.class, name = "4016"),
		@JsonSubTypes.Type(value = StringCollectionDataEvent.InvalidConfigurationAgentDisabledErrorEvent.class, name = "4020"),
		@JsonSubTypes.Type(value = GitEvents.GitInfoEvent.class, name = "2500"),
		@JsonSubTypes.Type(value = GitEvents.GitVersionEvent.class, name = "2501"),
		@JsonSubTypes.Type(value = GitEvents.GitConfigurationEvent.class, name = "2502"),
		@JsonSubTypes.Type(value = GitEvents.GitDebugEvent.class, name = "5500"),
		@JsonSubTypes.Type(value = GitEvents.GitWarningEvent.class, name = "3500"),
		@JsonSubTypes.Type(value = GitEvents.GitErrorEvent.class, name = "4500")
		})
@EqualsAndHashCode
public abstract class AgentEvent
{
	// Stays null when one of the public constructors is used, until setType is called.
	private @Getter @Setter IAgentEventType type;
	@Getter private @Setter long utcTimestamp_ms;	
	
	// The public constructors set only the timestamp, using the current system time unless one is
	// given.
	public AgentEvent()
	{
		this(null, System.currentTimeMillis());
	}

	public AgentEvent(long currentTimeMs)
	{
		this(null, currentTimeMs);
	}

	// Same as the two-argument constructor with System.currentTimeMillis() as the timestamp.
	protected AgentEvent(IAgentEventType type)
	{
		this.type = type;
		this.utcTimestamp_ms = System.currentTimeMillis();	
	}
	
	protected AgentEvent(IAgentEventType type, long currentTimeMs) 
	{
		this.type = type;
		this.utcTimestamp_ms = currentTimeMs;	
	}
	
	@Override
	public String toString()
	{
		return String.format("(%s)", toStringAttrs());
	}

	// Reused by subclasses' toString, e.g. AgentDataEvent renders "(event type=AGENT_PING(1003),
	// utcTimestamp_ms=5, data=...)".
	protected String toStringAttrs()
	{
		return String.format("event type=%s, utcTimestamp_ms=%s", type, utcTimestamp_ms);
	}
	
	// Changes the given event in place and returns that same instance, so it can be used inline; a
	// null event throws NullPointerException.
	public static AgentEvent modifyTimeStamp(AgentEvent event, long currentTimeMs)
	{
		event.setUtcTimestamp_ms(currentTimeMs);
		return event;
	}
}
