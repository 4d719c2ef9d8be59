/*
 * Abstract middle layer for test events, adding execution id, test name and variant to the base
 * fields. Type, counters and an optional timestamp pass straight up to BaseEvent. The no-argument
 * constructor leaves the type null, and the one-argument ones pass null counters.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public abstract class TestEvent extends BaseEvent {
    private String executionId;
    private String testName;
    private TestVariant testVariant;

    public TestEvent(EventTypes eventType) {
        this(eventType, null);
    }

    public TestEvent(EventTypes eventType, long currentTimeMs) {
        this(eventType, null, currentTimeMs);
    }

    public TestEvent(EventTypes eventType, CountersData countersData) {
        super(eventType, countersData);
    }

    public TestEvent(EventTypes eventType, CountersData countersData, long currentTimeMs) {
        super(eventType, countersData, currentTimeMs);
    }

    @Override
    public abstract CompareResult<String> compare(BaseEvent eventToCompare);

    /**
     * Replaces the Lombok toString so the output shows the base type and timestamp alongside this
     * class's fields; subclasses may override it again, as TestEndEvent does.
     */
    @Override
    public String toString() {
        return "TestEvent{" +
                "type='" + getType() + '\'' +
                ", executionId='" + executionId + '\'' +
                ", testName='" + testName + '\'' +
                ", testVariant='" + getTestVariant() + '\'' +
                ", timestamp=" + getTimestamp() +
                '}';
    }
}
