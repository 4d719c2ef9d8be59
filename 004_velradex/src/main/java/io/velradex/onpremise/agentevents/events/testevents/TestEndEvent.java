/*
 * Event for a finished test, adding its result, duration and the tests it is a dependency of to
 * the shared test fields. The constructors differ only in whether the timestamp comes from the
 * clock or is passed in, and whether a test variant is set. All of them route through TestEvent
 * into BaseEvent, which fills the counters meta entry and the thread id. compare checks the type
 * first, then reports every differing field among execution id, test name, result, duration and
 * timestamp.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TestEndEvent extends TestEvent {
    private String result;
    private long duration;
    /**
     * Not covered by compare or toString.
     */
    private List<TestName> dependencyOf;

    public TestEndEvent() {
        // No counters are passed, so the meta "counters" entry is null and the timestamp is the
        // current time.
        super(EventTypes.testEnd);
    }

    public TestEndEvent(long currentTimeMs) {
        super(EventTypes.testEnd, currentTimeMs);
    }

    public TestEndEvent(CountersData countersData,
                        String executionId,
                        String testName,
                        String result,
                        long duration,
                        List<TestName> dependencyOf) {
        super(EventTypes.testEnd, countersData);
        this.setExecutionId(executionId);
        this.setTestName(testName);
        this.setResult(result);
        this.setDuration(duration);
        this.setDependencyOf(dependencyOf);
    }

    public TestEndEvent(CountersData countersData,
                        String executionId,
                        String testName,
                        String result,
                        long duration,
                        List<TestName> dependencyOf,
                        long currentTimeMs) {
        super(EventTypes.testEnd, countersData, currentTimeMs);
        this.setExecutionId(executionId);
        this.setTestName(testName);
        this.setResult(result);
        this.setDuration(duration);
        this.setDependencyOf(dependencyOf);
    }

    public TestEndEvent(CountersData countersData,
                        String executionId,
                        String testName,
                        String result,
                        long duration,
                        List<TestName> dependencyOf,
                        long currentTimeMs,
                        TestVariant testVariant) {
        // Delegates to the explicit-timestamp constructor, then sets the variant, which compare
        // ignores.
        this(countersData, executionId, testName, result, duration, dependencyOf, currentTimeMs);
        this.setTestVariant(testVariant);
    }

    @Override
    public CompareResult<String> compare(BaseEvent eventToCompare) {
        CompareResult<String> compareResult = new CompareResult<>();

        // Enum identity check; a type mismatch returns at once with a single Type difference,
        // because the cast below relies on the types matching.
        if (this.getType() != eventToCompare.getType()) {
            Difference<String> difference = Difference.create("Type", this.getType().toString(), eventToCompare.getType().toString());
            compareResult.addDifference(difference);
            return compareResult;
        }

        TestEndEvent otherEvent = (TestEndEvent) eventToCompare;

        // String fields are compared by calling equals on this event's values, so these must be
        // non-null; a null on the other side just counts as a difference.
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

        // Numbers are turned into strings so every difference fits CompareResult<String>; e.g.
        // durations 120 and 150 give Difference("Duration", "120", "150").
        long thisDuration = this.getDuration();
        long eventToCompareDuration = otherEvent.getDuration();
        if (thisDuration != eventToCompareDuration) {
            Difference<String> difference = Difference.create("Duration", Long.toString(thisDuration), Long.toString(eventToCompareDuration));
            compareResult.addDifference(difference);
        }

        // Timestamps must match exactly, so two otherwise identical events created in different
        // milliseconds are reported as different. Meta, threadId, testVariant and dependencyOf are
        // never compared.
        long thisTimestamp = this.getTimestamp();
        long eventToCompareTimestamp = otherEvent.getTimestamp();
        if (thisTimestamp != eventToCompareTimestamp) {
            Difference<String> difference = Difference.create("Timestamp", Long.toString(thisTimestamp), Long.toString(eventToCompareTimestamp));
            compareResult.addDifference(difference);
        }

        return compareResult;
    }

    /**
     * Overrides the TestEvent and Lombok versions to add result and duration.
     */
    @Override
    public String toString() {
        return "TestEndEvent {" +
                "type='" + getType() + '\'' +
                ", executionId='" + getExecutionId() + '\'' +
                ", testName='" + getTestName() + '\'' +
                ", testVariant='" + getTestVariant() + '\'' +
                ", result='" + result + '\'' +
                ", duration=" + duration +
                ", timestamp=" + getTimestamp() +
                '}';
    }
}
