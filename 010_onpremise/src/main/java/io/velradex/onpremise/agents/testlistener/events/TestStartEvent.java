package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Objects;

/**
 * Represents a test start event
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class TestStartEvent extends TestEvent {

    /**
     * Included in toString but not checked by compare.
     */
    private TestFramework testFramework;


    /**
     * Create an event with default initialization.
     */
    public TestStartEvent() {
        super(EventTypes.testStart);
    }

    /**
     * Create a new instance of test start event with specific timestamp
     * @param  currentTimeMs  - The time stamp of the event.
     */
    public TestStartEvent(long currentTimeMs) {
        super(EventTypes.testStart, currentTimeMs);
    }

    /**
     * Create a new instance of a test start event with current timestamp.
     * @param countersData The Counters data associated with the event.
     * @param executionId  Execution ID of the executing module.
     * @param testName     The name of the test being executed.
     * @param testFramework type of test framework.
     */
    public TestStartEvent(CountersData countersData,
                          String executionId,
                          String testName,
                          TestFramework testFramework) {
        super(EventTypes.testStart, countersData);
        setExecutionId(executionId);
        setTestName(testName);
        setTestFramework(testFramework);
    }

    /**
     * Create a new instance of a test start event with specified timestamp.
     * @param  countersData  The Counters data associated with the event.
     * @param  executionId   Execution ID of the executing module.
     * @param  testName      The name of the test being executed.
     * @param  testFramework type of test framework.
     * @param  currentTimeMs The time stamp of the event.
     */
    public TestStartEvent(CountersData countersData,
                          String executionId,
                          String testName,
                          TestFramework testFramework,
                          long currentTimeMs) {
        super(EventTypes.testStart, countersData, currentTimeMs);
        setExecutionId(executionId);
        setTestName(testName);
        setTestFramework(testFramework);
    }

    /**
     * Compares execution id, test name and timestamp only; a difference in framework alone yields
     * an empty result.
     */
    @Override
    public CompareResult<String> compare(BaseEvent eventToCompare) {
        CompareResult<String> compareResult = new CompareResult<>();
        // A type mismatch returns immediately, before the cast to TestStartEvent that would
        // otherwise throw.
        if (this.getType() != eventToCompare.getType()) {
            Difference<String> difference = Difference.create("Type", this.getType().toString(), eventToCompare.getType().toString());
            compareResult.addDifference(difference);
            return compareResult;
        }

        TestStartEvent otherEvent = (TestStartEvent) eventToCompare;

        // This event's execution id and test name must be non-null, since equals is called on them
        // directly.
        if (!this.getExecutionId().equals(otherEvent.getExecutionId())) {
            Difference<String> difference = Difference.create("ExecutionId", this.getExecutionId(), otherEvent.getExecutionId());
            compareResult.addDifference(difference);
        }

        if (!this.getTestName().equals(otherEvent.getTestName())) {
            Difference<String> difference = Difference.create("TestName", this.getTestName(), otherEvent.getTestName());
            compareResult.addDifference(difference);
        }

        Long thisTimestamp = this.getTimestamp();
        Long eventToCompareTimestamp = otherEvent.getTimestamp();

        if (!Objects.equals(thisTimestamp, eventToCompareTimestamp)) {
            Difference<String> difference = Difference.create("Timestamp", thisTimestamp.toString(), eventToCompareTimestamp.toString());
            compareResult.addDifference(difference);
        }

        return compareResult;
    }

    @Override
    public String toString() {
        return "TestStartEvent {" +
                "type='" + getType() + '\'' +
                ", executionId='" + getExecutionId() + '\'' +
                ", testName='" + getTestName() + '\'' +
                ", framework=" + testFramework +
                ", timestamp=" + getTimestamp() +
                '}';
    }

}
