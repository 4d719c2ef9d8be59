package io.velradex.onpremise.agents.java.agent.core.api;

import io.velradex.onpremise.agents.java.agent.core.AgentManager;
import io.velradex.onpremise.agents.java.agent.core.StateTracker;
import io.velradex.onpremise.agents.java.agent.core.TestStateHelper;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.CountersData;
import io.velradex.onpremise.agents.java.agent.core.entities.events.ExecutionEndEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.ExecutionStartEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.TestEndEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.TestStartEvent;

/**
 * Used to report test execution and test runner state to the VelraDex agent.
 *
 */
public class VelraDex {

	/**
	 * Duration value that callers can pass for a skipped test.
	 */
	public static final long SKIPPED_TEST_DURATION = -1;
	/**
	 * Counters are shared by all callers and not synchronized; each event carries a clone, so
	 * later increments do not change events already sent.
	 */
	private static CountersData counters = new CountersData();
	
	/**
	 * If java agent is enabled, return a test suite id created by the agent.
	 * Otherwise, return empty string.
 	 */
	public static String createTestSuiteId() {
		
		if (!AgentManager.isEnabled()) {
			return "";
		}
		return AgentManager.getInstance().createTestSuiteId();
	}

	/**
	 * Create test id from testSuiteId and testName
	 * Note: in case java agent is disabled, an empty string is returned.  
	 */
	public static String createTestId(String testSuiteId, String testName) {
	
		if (!AgentManager.isEnabled()) {
			return "";
		}
		return TestStateHelper.combineExecutionIdAndTestName(testSuiteId, testName);
	}
	
	/**
	 * Send an event to VelraDex.
	 * @param event
	 */
	public static void pushEvent(BaseEvent event) {
		
		if (!AgentManager.isEnabled()) {
			return;
		}
		AgentManager.getInstance().pushEvent(event);
	}
	
	/**
	 * Set the identifier of the currently executing test.
	 * @param testIdentifier
	 */
	public static void setCurrentTestIdentifier(String testIdentifier) {
		
		if (!AgentManager.isEnabled()) {
			return;
		}
		StateTracker stateTracker = AgentManager.getInstance().getStateTracker();
		stateTracker.setCurrentTestIdentifier(testIdentifier);
	}
	
	/**
	 * Get current test identifier. 
	 */
	public static String getCurrentTestIdentifier() {
	
		if (!AgentManager.isEnabled()) {
			return "";
		}
		StateTracker stateTracker = AgentManager.getInstance().getStateTracker();
		return stateTracker.getCurrentTestIdentifier();
	}
	
	/**
	 * Report the ending of execution.
	 * @param executionId
	 */
	public static void notifyExecutionEnd(String executionId) {
		
		if (!AgentManager.isEnabled()) {
			return;
		}
		validateNullOrEmpty(executionId, "executionId");
		counters.incrementExecEnd();
		// The counter is bumped before cloning, so the event carries the count including itself.
		ExecutionEndEvent event = new ExecutionEndEvent(counters.clone());
		event.setExecutionId(executionId);
					
		pushEvent(event);
	}
	
	/**
	 * Notify the agent when execution starts. 
	 */
	public static void notifyExecutionStart(String executionId, String testingFrameworkName) {
		
		if (!AgentManager.isEnabled()) {
			return;
		}
		validateNullOrEmpty(executionId, "executionId");
		validateNullOrEmpty(testingFrameworkName, "testingFrameworkName");
									
		counters.incrementExecStart();
		ExecutionStartEvent event = new ExecutionStartEvent(counters.clone());
		
		event.setExecutionId(executionId);
		event.setFramework(testingFrameworkName);
		
		pushEvent(event);
		
		// Between execution start and the first test, work is attributed to a pseudo test named
		// "__init" in this execution.
		String __initTestIdentifier = VelraDex.createTestId(executionId, "__init");
		setCurrentTestIdentifier(__initTestIdentifier);
	}
	
	/**
	 * Report the start of a new test.
	 */
	public static void notifyTestStart(String executionId, String testName) {
							
		if (!AgentManager.isEnabled()) {
			return;
		}
		
		validateNullOrEmpty(executionId, "executionId");
		validateNullOrEmpty(testName, "testName");
		counters.incrementTestStart();

		String testIdentifier = VelraDex.createTestId(executionId, testName);
		// The identifier is switched before the start event is pushed, so listeners see the new
		// test first.
		setCurrentTestIdentifier(testIdentifier);
		
		TestStartEvent event = new TestStartEvent(counters.clone());
		event.setExecutionId(executionId);
		event.setTestName(testName);
		pushEvent(event);
	}

	/**
	 * Report the completion of a test.
	 * @param executionId
	 * @param testName
	 * @param duration
	 * @param result
	 */
	public static void notifyTestEnd(String executionId, String testName, long duration, TestResult result) {
							
		if (!AgentManager.isEnabled()) {
			return;
		}
		
		validateNullOrEmpty(executionId, "executionId");
		validateNullOrEmpty(testName, "testName");
				
		counters.incrementTestEnd();

		TestEndEvent event = new TestEndEvent(counters.clone());
		event.setExecutionId(executionId);
		event.setTestName(testName);
		event.setDuration(duration);
		// A null result throws NullPointerException after the end counter has already been
		// incremented.
		event.setResult(result.toString());
		pushEvent(event);
	}	
	
	public static void validateNullOrEmpty(String value, String fieldName) {
		
		// Validation is skipped entirely when the agent is disabled.
		if (!AgentManager.isEnabled()) {
			return;
		}
		
		if (value == null || value.equals("")) {
			throw new IllegalArgumentException("'" + fieldName + "' cannot be null or empty string");
		}
	}
	
	/**
	 * Send all collected data.
	 */
	public static void sendAll() {
		// Unlike the other methods this does not check whether the agent is enabled.
		AgentManager.getInstance().sendAll();
	}
}
