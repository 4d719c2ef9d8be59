/*
 * Base type for agent events, carrying an event code and a creation timestamp in milliseconds.
 * Jackson picks the concrete subclass from the JSON "type" property, and subclasses extend the
 * string form through toStringAttrs.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Data;

@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AgentStartedEvent.class, name = "1001"),
        @JsonSubTypes.Type(value = PingDataEvents.AgentShutdownEvent.class, name = "1002"),
        @JsonSubTypes.Type(value = PingDataEvents.PingDataEvent.class, name = "1003"),
        @JsonSubTypes.Type(value = ConfigChangedEvent.class, name = "1004"),
        @JsonSubTypes.Type(value = SimpleEvents.CoveragePerformedEvent.class, name = "1005"),
        @JsonSubTypes.Type(value = SimpleEvents.AnonymousExecutionFoundEvent.class, name = "1006"),
        @JsonSubTypes.Type(value = SimpleEvents.AnonymousExecutionNotFoundEvent.class, name = "1007"),
        @JsonSubTypes.Type(value = SimpleEvents.AgentMutedEvent.class, name = "1008"),
        @JsonSubTypes.Type(value = SimpleEvents.AgentUnmutedEvent.class, name = "1009"),

        @JsonSubTypes.Type(value = StringDataEvents.GenericMessageEvent.class, name = "2001"),

        @JsonSubTypes.Type(value = StringDataEvents.GenericWarningEvent.class, name = "3000"),

        @JsonSubTypes.Type(value = StringDataEvents.GenericErrorEvent.class, name = "4000"),
        @JsonSubTypes.Type(value = StringDataEvents.BuildMapSubmitErrorEvent.class, name = "4005"),
        @JsonSubTypes.Type(value = StringDataEvents.FootprintsSubmitErrorEvent.class, name = "4006"),
        @JsonSubTypes.Type(value = StringDataEvents.TestEventsSubmitErrorEvent.class, name = "4007"),
        @JsonSubTypes.Type(value = StringDataEvents.ExternalDataSubmitErrorEvent.class, name = "4008"),

})
public abstract class AgentEvent {

    private AgentEventCode type;
    private long utcTimestamp_ms;

    // Leaves type null; the setters generated by @Data can fill it afterwards, while the timestamp
    // is still stamped.
    public AgentEvent() {
        this(null);
    }


    protected AgentEvent(AgentEventCode type) {
        this.type = type;
        // Stamps the wall-clock time when the object is built; a later setter call, such as during
        // deserialization, overwrites it.
        this.utcTimestamp_ms = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Wraps the text from toStringAttrs in parentheses, so a subclass that overrides
        // toStringAttrs changes this output too.
        return String.format("(%s)", toStringAttrs());
    }

    protected String toStringAttrs() {
        return String.format("event type=%s, utcTimestamp_ms=%s", type, utcTimestamp_ms);
    }
}
