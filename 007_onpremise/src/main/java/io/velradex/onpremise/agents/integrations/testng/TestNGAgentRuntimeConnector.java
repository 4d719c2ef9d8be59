/*
 * Reports TestNG test lifecycle events to an events dispatcher and answers test-exclusion queries
 * through a TestNGTia instance. Each report first obtains an execution id through getExecutionId,
 * which starts the execution on the dispatcher the first time it is called. Every later report
 * reuses the cached id. A skipped test is sent as a start event followed at once by an end event,
 * and the cucumber monitor is only asked whether cucumber is running.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestName;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the TestNG integration to the agent's events dispatcher and TIA.
 */
public class TestNGAgentRuntimeConnector {
	
	@Getter
	private EventsDispatcher eventsDispatcher;
	@Getter 
	private TestNGTia testNGTia;
	
	private CucumberMonitor cucumberMonitor;
	
	/**
	 * Stays null until the first report or getExecutionId call, then holds the id returned by
	 * handleExecutionStart.
	 */
	private String executionId;

	/**
	 * Default wiring takes the dispatcher and TIA manager from AgentContext and the shared
	 * CucumberMonitor singleton.
	 */
	public TestNGAgentRuntimeConnector() {
		this(AgentContext.getEventsDispatcher(), 
				new TestNGTia(AgentContext.getTiaManager()), 
				CucumberMonitor.INSTANCE);
	}
	
	public TestNGAgentRuntimeConnector(EventsDispatcher eventsDispatcher, 
									   TestNGTia testNGTia,
									   CucumberMonitor cucumberMonitor) {
		setData(eventsDispatcher, testNGTia, cucumberMonitor);
	}
	
	private void setData(EventsDispatcher eventsDispatcher, 
						   TestNGTia testNGTia,
						   CucumberMonitor cucumberMonitor) {
		this.eventsDispatcher = eventsDispatcher;
		this.testNGTia = testNGTia;
		this.cucumberMonitor = cucumberMonitor;
		
	}

	/**
	 * This package-private hook swaps the collaborators but leaves executionId untouched, so an id
	 * cached before this call is still used afterwards.
	 */
	void setupForTest(EventsDispatcher eventsDispatcher, 
					   TestNGTia testNGTia,
					   CucumberMonitor cucumberMonitor) {
		
		setData(eventsDispatcher, testNGTia, cucumberMonitor);
		
	}
	
	public boolean alreadyInstrumentedForCucumber() {
		return cucumberMonitor.isCucumberRunning();
	}
	
	public String getExecutionId() {
		// The lazy start means handleExecutionStart runs once per connector, on the first call
		// made by any method.
		if (executionId == null) {
			executionId = eventsDispatcher.handleExecutionStart(); 
		}
		return executionId;
	}

	public void reportTestEnd(String testId, Long duration, String result) {
		// The result string must exactly match a TestResult constant name, since valueOf throws
		// IllegalArgumentException on any other name and NullPointerException on null.
		getEventsDispatcher().handleTestEnd(getExecutionId(), testId, duration, TestResult.valueOf(result));
	}

	public void reportTestEnd(String testId, Long duration, String result,
			ArrayList<String> dependencies) {
		// Each dependency name is wrapped as a TestName, keeping its order. An empty list yields
		// an empty dependency list, and a null list throws in the loop.
		List<TestName> castDependencies = new ArrayList<>();
		for(String d : dependencies)
			castDependencies.add(new TestName(d));
		getEventsDispatcher().handleTestEnd(getExecutionId(), testId, duration, TestResult.valueOf(result), castDependencies);
		
	}
	
	public void reportSkippedTest(String testId) {
		// A skipped test never reached a start event, so one is sent here before the end event
		// with duration 0 and SKIPPED.
		getEventsDispatcher().handleTestStart(getExecutionId(),testId, TestFramework.TestNG);		
		reportTestEnd(testId, 0L, TestResult.SKIPPED.name());
	}

	public boolean shouldExcludeTest(String testClassName, String testMethodName,
			ArrayList<String> dependentTestNames) {
		return testNGTia.shouldExclude(testClassName, testMethodName, dependentTestNames);
	}

	public boolean isTestExcluded(String testMethodName) {
		return testNGTia.isTestExcluded(testMethodName);
	}

	public void reportTestStart(String testId) {
		getEventsDispatcher().handleTestStart(getExecutionId(), testId, TestFramework.TestNG); 		
	}


	
}
