/*
 * Base type for every agent event, holding an event code and a creation timestamp; Lombok @Data
 * generates accessors, equals and hashCode. Subclasses pass their code to the protected
 * constructor. Jackson reads the "type" property to pick the concrete subclass. toString wraps
 * toStringAttrs in parentheses, so a subclass can add fields by overriding toStringAttrs.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Data;

/**
 * Deserialization reads the existing "type" property and picks the subclass by its numeric code; a
 * code with no listed subtype falls back to GenericMessageEvent as defaultImpl. Each name here must
 * equal the matching AgentEventCode value, otherwise that event type will not map back to its
 * class.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.EXISTING_PROPERTY, property="type", defaultImpl = StringDataEvents.GenericMessageEvent.class)
@JsonSubTypes({
                      // AgentEventCode also defines 1000, 3001, 4001-4004, 4009-4012, 5001 and
                      // 5999, which have no entry here, so JSON carrying those codes is read as
                      // GenericMessageEvent.
                      @JsonSubTypes.Type(value=AgentStartedEvent.class, name="1001")
              , @JsonSubTypes.Type(value=PingDataEvents.AgentShutdownEvent.class, name="1002")
              , @JsonSubTypes.Type(value=PingDataEvents.PingDataEvent.class, name="1003")
              , @JsonSubTypes.Type(value=ConfigChangedEvent.class, name="1004")
              , @JsonSubTypes.Type(value=SimpleEvents.FirstCoveragePerformedEvent.class, name="1005")
              , @JsonSubTypes.Type(value=SimpleEvents.AnonymousExecutionFoundEvent.class, name="1006")
              , @JsonSubTypes.Type(value=SimpleEvents.AnonymousExecutionNotFoundEvent.class, name="1007")
              , @JsonSubTypes.Type(value=SimpleEvents.AgentMutedEvent.class, name="1008")
              , @JsonSubTypes.Type(value=SimpleEvents.AgentUnmutedEvent.class, name="1009")
              , @JsonSubTypes.Type(value=SimpleEvents.FirstFootprintsAddedToBufferEvent.class, name="1010")
              , @JsonSubTypes.Type(value=StringDataEvents.GenericMessageEvent.class, name="2000")
              , @JsonSubTypes.Type(value=StringDataEvents.GenericMessageSuperUserEvent.class, name="2999")
              , @JsonSubTypes.Type(value=StringDataEvents.GenericWarningEvent.class, name="3000")
              , @JsonSubTypes.Type(value=StringDataEvents.GenericWarningSuperUserEvent.class, name="3999")
              , @JsonSubTypes.Type(value=StringDataEvents.GenericErrorEvent.class, name="4000")
              , @JsonSubTypes.Type(value=StringDataEvents.GenericErrorSuperUserEvent.class, name="4999")
              , @JsonSubTypes.Type(value=StringDataEvents.BuildMapSubmitErrorEvent.class, name="4005")
              , @JsonSubTypes.Type(value=StringDataEvents.FootprintsSubmitErrorEvent.class, name="4006")
              , @JsonSubTypes.Type(value=StringDataEvents.TestEventsSubmitErrorEvent.class, name="4007")
              , @JsonSubTypes.Type(value=StringDataEvents.ExternalDataSubmitErrorEvent.class, name="4008")
      })
@Data
public abstract class AgentEvent {

  // Serialized through AgentEventCode's @JsonValue as its int code, which is the number the
  // subtype names above are matched against.
  private AgentEventCode type;

	// UTC timestamp, taken when the event is created
  private long utcTimestamp_ms;

  // Leaves type null; it is only set if a setter or JSON input supplies it.
  public AgentEvent() {this(null);}

	protected AgentEvent(AgentEventCode type) {
    this.type = type;
    // Stamped at construction time. When an event is read from JSON that includes this field, the
    // generated setter replaces it with the sent value.
    utcTimestamp_ms = System.currentTimeMillis();
  }

  // Declared explicitly, so Lombok does not generate its own toString; output looks like "(event
  // type=AGENT_PING(1003), utcTimestamp_ms=...)".
  public String toString()
  {
    return String.format("(%s)", toStringAttrs());
  }

  protected String toStringAttrs()
  {
    return String.format("event type=%s, utcTimestamp_ms=%s",
                         type, utcTimestamp_ms);
  }
}
