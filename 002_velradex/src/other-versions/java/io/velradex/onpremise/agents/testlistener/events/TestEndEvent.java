/*
 * Event for a finished test. It carries the execution id, test name, result string and duration,
 * and offers factory methods that fill those fields and a comparison, field by field, against
 * another event. The boolean factory maps true to "passed" and false to "failed". compare returns
 * at once on a type mismatch. Otherwise it adds one Difference for each differing field, including
 * the inherited timestamp, so an empty result means the events agree.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class TestEndEvent extends TestEvent {


	public static TestEndEvent create(String executionId, String testName, boolean hasPassed, long duration) {
		String result = hasPassed ? "passed" : "failed";
		return create(executionId, testName, result, duration);
	}

	public static TestEndEvent create(String executionId, String testName, String result, long duration) {
		TestEndEvent event = new TestEndEvent();
		event.setExecutionId(executionId);
		event.setTestName(testName);
		event.setDuration(duration);
		event.setResult(result);
		return event;
	}
		
	@Getter
	@Setter
	private long duration;
	@Getter
	@Setter
	private String result;

	/**
	 * Passes null counters data, which is the path the create factories use.
	 */
	public TestEndEvent() {
		this(null);
	}


	public TestEndEvent(CountersData countersData) {
		super(EventTypes.testEnd, countersData);
	}

	/**
	 * The cast after the type check relies on an equal event type meaning that the other event is
	 * a TestEndEvent.
	 */
	@Override
	public CompareResult<String> compare(BaseEvent eventToCompare) {
		CompareResult<String> compareResult = new CompareResult<String>();
		if (this.getType() != eventToCompare.getType()) {
			Difference<String> difference = Difference.create("Type", getType().toString(), eventToCompare.getType().toString());
			compareResult.addDifference(difference);
			return compareResult;
		}
		TestEndEvent eventToCompare2 = (TestEndEvent) eventToCompare;
		if (this.getExecutionId().equals(eventToCompare2.getExecutionId()) == false) {
			Difference<String> difference = Difference.create("ExecutionId", getExecutionId(), eventToCompare2.getExecutionId());
			compareResult.addDifference(difference);
		}
		if (this.getTestName().equals(eventToCompare2.getTestName()) == false) {
			Difference<String> difference = Difference.create("TestName", getTestName(), eventToCompare2.getTestName());
			compareResult.addDifference(difference);
		}
		if (this.getResult().equals(eventToCompare2.getResult()) == false) {
			Difference<String> difference = Difference.create("Result", getResult(), eventToCompare2.getResult());
			compareResult.addDifference(difference);
		}
		// The durations are boxed so that Objects.equals and toString can be used. For example,
		// 120 against 125 adds a Duration difference of "120" against "125".
		Long thisDuration = this.getDuration();
		Long eventToCompareDuration = eventToCompare2.getDuration();
		if (!Objects.equals(thisDuration, eventToCompareDuration)) {
			Difference<String> difference = Difference.create("Duration", thisDuration.toString(), eventToCompareDuration.toString());
			compareResult.addDifference(difference);
		}
		// Both timestamps take part in the comparison, so two events with otherwise equal content
		// still differ if they were stamped at different times.
		Long thisTimestamp = this.getTimestamp();
		Long eventToCompareTimestamp = eventToCompare2.getTimestamp();
		if (!Objects.equals(thisTimestamp, eventToCompareTimestamp)) {
			Difference<String> difference = Difference.create("Timestamp", thisTimestamp.toString(), eventToCompareTimestamp.toString());
			compareResult.addDifference(difference);
		}								
		return compareResult;
	}
	
	@Override
	public String toString() {
		return "TestEndEvent{" +
				"type='" + getType() + '\'' +
				", executionId='" + getExecutionId() + '\'' +
				", testName='" + getTestName() + '\'' +
				"result='" + result + '\'' +
				", duration=" + duration +
				'}';
	}

}
