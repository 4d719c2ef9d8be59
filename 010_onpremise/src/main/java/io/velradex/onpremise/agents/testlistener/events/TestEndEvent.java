package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agentevents.events.testevents.TestName;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Objects;

/**
 * Represents a test end event
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class TestEndEvent extends TestEvent {

    /**
     * Holds the TestResult's toString form, which is what compare matches on.
     */
    private String         result;            // result of test.
    private long           duration;          // duration of test.
    /**
     * Names of tests that depend on this test's result; compare, toString and the two-argument
     * constructors leave it out.
     */
    private List<TestName> dependencyOf;

    /**
     * Create a test end event. Default constructor.
     */
    public TestEndEvent() {
        super(EventTypes.testEnd);
    }

    /**
     * Create a test end event set its timestamp to the provided value.
     * @param currentTimeMs The time stamp of the event.
     */
    public TestEndEvent(long currentTimeMs) {
        super(EventTypes.testEnd, currentTimeMs);
    }

    /**
     * Create a new instance of an event with specific field values. Current timestamp will be used.
     * @param countersData The Counters data associated with the event.
     * @param executionId  Execution ID of the executing module.
     * @param testName     The name of the test being executed.
     * @param result       The result of the test.
     * @param duration     The duration of the test.
     * @param dependencyOf list of tests who depending on these test result
     */
    public TestEndEvent(CountersData countersData,
                        String executionId,
                        String testName,
                        String result,
                        long duration,
                        List<TestName> dependencyOf) {
        super(EventTypes.testEnd, countersData);
        setExecutionId(executionId);
        setTestName(testName);
        setResult(result);
        setDuration(duration);
        setDependencyOf(dependencyOf);
    }

    /**
     * Create a new instance of an event with specific field values.
     * @param countersData  The Counters data associated with the event.
     * @param executionId   Execution ID of the executing module.
     * @param testName      The name of the test being executed.
     * @param result        The result of the test.
     * @param duration      The duration of the test.
     * @param dependencyOf  list of tests who depending on these test result
     * @param currentTimeMs The time stamp of the event.
     */
    public TestEndEvent(CountersData countersData,
                        String executionId,
                        String testName,
                        String result,
                        long duration,
                        List<TestName> dependencyOf,
                        long currentTimeMs) {
        super(EventTypes.testEnd, countersData, currentTimeMs);
        setExecutionId(executionId);
        setTestName(testName);
        setResult(result);
        setDuration(duration);
        setDependencyOf(dependencyOf);
    }

    /**
     * Reports field differences for diagnostics. A type mismatch returns at once with only that
     * difference, because the cast below needs both objects to be TestEndEvent.
     */
    @Override
    public CompareResult<String> compare(BaseEvent eventToCompare) {
        CompareResult<String> compareResult = new CompareResult<>();
        if (this.getType() != eventToCompare.getType()) {
            Difference<String> difference = Difference.create("Type", this.getType().toString(), eventToCompare.getType().toString());
            compareResult.addDifference(difference);
            return compareResult;
        }

        TestEndEvent otherEvent = (TestEndEvent) eventToCompare;

        // Assumes execution id, test name and result are non-null on this event, since equals is
        // called on them directly.
        if (!this.getExecutionId().equals(otherEvent.getExecutionId())) {
            Difference<String> difference = Difference.create("ExecutionId", this.getExecutionId(), otherEvent.getExecutionId());
            compareResult.addDifference(difference);
        }

        if (!this.getTestName().equals(otherEvent.getTestName())) {
            Difference<String> difference = Difference.create("TestName", this.getTestName(), otherEvent.getTestName());
            compareResult.addDifference(difference);
        }

        if (!this.getResult().equals(otherEvent.getResult())) {
            Difference<String> difference = Difference.create("Result", this.getResult(), otherEvent.getResult());
            compareResult.addDifference(difference);
        }

        // Boxing the long durations lets them be compared with Objects.equals, and toString on
        // them cannot fail because they are never null.
        Long thisDuration = this.getDuration();
        Long eventToCompareDuration = otherEvent.getDuration();
        if (!Objects.equals(thisDuration, eventToCompareDuration)) {
            Difference<String> difference = Difference.create("Duration", thisDuration.toString(), eventToCompareDuration.toString());
            compareResult.addDifference(difference);
        }

        // The timestamp is compared exactly, so two events that are otherwise identical but were
        // created at different moments are still reported as different.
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
        return "TestEndEvent {" +
                "type='" + getType() + '\'' +
                ", executionId='" + getExecutionId() + '\'' +
                ", testName='" + getTestName() + '\'' +
                ", result='" + result + '\'' +
                ", duration=" + duration +
                ", timestamp=" + getTimestamp() +
                '}';
    }

}
