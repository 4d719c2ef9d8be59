/*
 * Event for a test that started. Its type is fixed to testStart, and it adds the test framework to
 * the inherited test fields. Lombok equality and hashCode include the superclass fields. compare
 * lists field-by-field differences against another event instead of a plain true or false.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A test started: the "testStart" event.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TestStartEvent extends TestEvent {

    private TestFramework testFramework;

    public TestStartEvent() {
        super(EventTypes.testStart);
    }

    /**
     * Compares the type, execution id, test name and timestamp; the framework is not compared.
     */
    @Override
    public CompareResult<String> compare(BaseEvent eventToCompare) {
        // A result with no differences means the two events matched on every compared field.
        CompareResult<String> compareResult = new CompareResult<>();
        // On a type mismatch, only the type difference is returned, so the cast below runs only
        // for events of the same type.
        if (this.getType() != eventToCompare.getType()) {
            compareResult.addDifference(Difference.create("Type", String.valueOf(getType()), String.valueOf(eventToCompare.getType())));
            return compareResult;
        }
        TestStartEvent otherEvent = (TestStartEvent) eventToCompare;
        // Objects.equals treats two null execution ids as equal, and a null and a non-null id as
        // different.
        if (!Objects.equals(getExecutionId(), otherEvent.getExecutionId())) {
            compareResult.addDifference(Difference.create("ExecutionId", getExecutionId(), otherEvent.getExecutionId()));
        }
        if (!Objects.equals(getTestName(), otherEvent.getTestName())) {
            compareResult.addDifference(Difference.create("TestName", getTestName(), otherEvent.getTestName()));
        }
        // Timestamps are compared exactly as longs: 1000 and 1001 give a Timestamp difference of
        // "1000" against "1001".
        if (getTimestamp() != otherEvent.getTimestamp()) {
            compareResult.addDifference(Difference.create("Timestamp", Long.toString(getTimestamp()), Long.toString(otherEvent.getTimestamp())));
        }
        return compareResult;
    }
}
