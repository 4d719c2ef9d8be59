package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Represents an abstract test event
 */

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class TestEvent extends BaseEvent {

    /**
     * Set through setters by subclass constructors, so the constructors that take only a type
     * leave both fields null.
     */
    private String executionId;    // Execution ID of module
    private String testName;       // The name of the test

    /**
     * Create a new instance of an event with current timestamp.
     * Used by subclass to create their own instances.
     * @param eventType The type of the event.
     */
    public TestEvent(EventTypes eventType) {
        // The cast to CountersData picks the counters constructor instead of the long timestamp
        // one, which would otherwise be ambiguous for a null argument.
        this(eventType, (CountersData)null);
    }

    /**
     * Create a new instance of an event with specified timestamp.
     * Used by subclass to create their own instances.
     * @param eventType The type of the event.
     * @param currentTimeMs The time stamp of the event. 
     */
    public TestEvent(EventTypes eventType, long currentTimeMs) {
        // The same cast keeps this call on the three-argument counters and timestamp constructor.
        this(eventType, (CountersData)null, currentTimeMs);
    }

    /**
     * Create a new instance of an event with current timestamp.
     * Used by subclass to create their own instances.
     * @param eventType      The type of the event.
     * @param countersData  The Counters data associated with the event.
     */
    public TestEvent(EventTypes eventType, CountersData countersData) {
        super(eventType, countersData);
    }

    /**
     * Create a new instance of an event with specified timestamp.
     * Used by subclass to create their own instances.
     * @param eventType      The type of the event (e.g. testStart).
     * @param countersData  The Counters data associated with the event.
     * @param currentTimeMs The time stamp of the event.
     */
    public TestEvent(EventTypes eventType, CountersData countersData, long currentTimeMs) {
        super(eventType, countersData, currentTimeMs);
    }

    /**
     * Redeclared abstract so that every concrete event has to supply its own field-by-field
     * comparison.
     */
    @Override
    public abstract CompareResult<String> compare(BaseEvent eventToCompare);

    @Override
    public String toString() {
        return "TestEvent{" +
                "type='" + getType() + '\'' +
                ", executionId='" + executionId + '\'' +
                ", testName='" + testName + '\'' +
                ", timestamp=" + getTimestamp() +
                '}';
    }
}
