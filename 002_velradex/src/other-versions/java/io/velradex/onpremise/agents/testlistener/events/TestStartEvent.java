/*
 * Event marking the start of a test for an execution id and test name. A factory fills both
 * fields, and a comparison reports differences field by field. compare returns after a type
 * mismatch with only that difference. Otherwise it checks the execution id, test name and
 * timestamp and adds one Difference for each mismatch.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.Objects;

public class TestStartEvent extends TestEvent {


	public static TestStartEvent create(String executionId, String testName) {
		TestStartEvent event = new TestStartEvent();
		event.setExecutionId(executionId);
		event.setTestName(testName);
		return event;
	}

	/**
	 * Passes null counters data, which is the path create uses.
	 */
	public TestStartEvent() {this(null);}

	public TestStartEvent(CountersData countersData) {
		super(EventTypes.testStart, countersData);
	}

	@Override
	public CompareResult<String> compare(BaseEvent eventToCompare) {
		CompareResult<String> compareResult = new CompareResult<String>();
		if (this.getType() != eventToCompare.getType()) {
			Difference<String> difference = Difference.create("Type", getType().toString(), eventToCompare.getType().toString());
			compareResult.addDifference(difference);
			return compareResult;
		}
		// The cast relies on an equal event type meaning the other event is a TestStartEvent.
		TestStartEvent eventToCompare2 = (TestStartEvent) eventToCompare;
		if (this.getExecutionId().equals(eventToCompare2.getExecutionId()) == false) {
			Difference<String> difference = Difference.create("ExecutionId", getExecutionId(), eventToCompare2.getExecutionId());
			compareResult.addDifference(difference);
		} 
		if (this.getTestName().equals(eventToCompare2.getTestName()) == false) {
			Difference<String> difference = Difference.create("TestName", getTestName(), eventToCompare2.getTestName());
			compareResult.addDifference(difference);
		} 		
		Long thisTimestamp = this.getTimestamp();
		Long eventToCompareTimestamp = eventToCompare2.getTimestamp();
		if (!Objects.equals(thisTimestamp, eventToCompareTimestamp)) {
			Difference<String> difference = Difference.create("Timestamp", thisTimestamp.toString(), eventToCompareTimestamp.toString());
			compareResult.addDifference(difference);
		}								
		return compareResult;
	}	
	
	

}
