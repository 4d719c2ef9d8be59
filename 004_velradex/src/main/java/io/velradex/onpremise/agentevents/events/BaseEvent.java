/*
 * Base of the event model: each event carries a type, a creation timestamp, the creating thread's
 * id and a meta map. Jackson reads the "type" property already in the JSON to pick the concrete
 * class, so "testStart" and "testEnd" map to their event classes. Each subclass supplies its own
 * field-by-field compare.
 */
package io.velradex.onpremise.agentevents.events;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agentevents.events.testevents.TestEndEvent;
import io.velradex.onpremise.agentevents.events.testevents.TestStartEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type",
        defaultImpl = EventTypes.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = TestStartEvent.class, name = "testStart"),
        @JsonSubTypes.Type(value = TestEndEvent.class, name = "testEnd")
})
@Data
public abstract class BaseEvent implements IComparable<BaseEvent, String> {
    // Also serves as the JSON type discriminator; both no-argument-style constructors leave it
    // null.
    private EventTypes type;
    private long timestamp;
    private Map<String, Object> meta;
    // Id of the thread that ran the constructor, not of whichever thread later sends or reads the
    // event.
    private Long threadId;

    public BaseEvent() {
        this(null, null);
    }

    public BaseEvent(long currentTimeMs) {
        this(null, null, currentTimeMs);
    }

    // The meta map always gets a "counters" entry, even when countersData is null, so the key is
    // present on every constructed event.
    public BaseEvent(EventTypes type, CountersData countersData) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();
        this.threadId = Thread.currentThread().getId();
        this.meta = new HashMap<>();
        this.meta.put("counters", countersData);
    }

    public BaseEvent(EventTypes type, CountersData countersData, long currentTimeMs) {
        this.type = type;
        this.timestamp = currentTimeMs;
        this.threadId = Thread.currentThread().getId();
        this.meta = new HashMap<>();
        this.meta.put("counters", countersData);
    }

    @Override
    public abstract CompareResult<String> compare(BaseEvent eventToCompare);
}
