/*
 * Turns test-framework callbacks into test events and tracks the execution they belong to. The
 * constructor builds a TIA manager from the configuration, then registers it, this controller as
 * the event dispatcher, and a class provider with the framework integrations. Execution start
 * looks up the execution through a lazily created handler. Each test start or end updates the
 * shared counters and queues a timestamped event on the events manager. When the configuration is
 * disabled, every callback returns early, and a missing execution turns the configuration off so
 * later callbacks stop too.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestName;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;
import io.velradex.onpremise.agents.testlistener.main.PreMain;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;
import lombok.Getter;
import lombok.Setter;

import java.util.Collections;
import java.util.List;

public class TestExecutionController implements EventsDispatcher {

	private EventsManager eventsManager;
	@Getter
	private TIAManager tiaManager;
	private TestIdTracker testIdTracker;
	private TestListenerConfiguration configuration;

	@Setter
	private FrameworksExecutionIdHandler executionIdHandler;

	public final static String EXECUTION_NOT_FOUND_ERROR = "Execution for stage %s module %s was not received from the backend, Velradex will be disabled.";
	private static final String TEST_NAME_FIELD_NAME = "testName";
	private static final String NO_EXECUTION_ID = "";

	/**
	 * Static, so every controller instance in the JVM adds to the same start and end counts. Each
	 * event receives counters.clone(), taken right after the matching increment.
	 */
	private static CountersData counters = new CountersData();

	public TestExecutionController(EventsManager eventsManager, TestIdTracker testIdTracker, TestListenerConfiguration configurationData) {
		this.eventsManager = eventsManager;
		this.testIdTracker = testIdTracker;
		this.configuration = configurationData;
		// createTiaManager reads the configuration field, so the field must be assigned before
		// this call.
		this.tiaManager = createTiaManager();

		TestFrameworkIntegrationsInitializer.initHelpers(tiaManager, this, new InstrumentedClassProvider(), configuration.getFeaturesData(),
				configuration.getInstrumentationSettings());
	}

	/**
	 * Returns the empty NO_EXECUTION_ID when the handler has no execution. In that case it also
	 * disables the agent with a message naming the test stage and module. Otherwise it hands the
	 * execution to the test id tracker and returns its id.
	 */
	protected String initExecution() {
		initExecutionIdHandler();
		ExecutionDescriptor execution = executionIdHandler.getExecution();
		if (execution == null) {
			disableVelradexAndNotify(String.format(EXECUTION_NOT_FOUND_ERROR, configuration.getTestStage(), configuration.getModuleName()));
			return NO_EXECUTION_ID;
		}

		testIdTracker.initTestsExecution(execution);

		return execution.getExecutionId();
	}

	private void disableVelradexAndNotify(String reason) {
		configuration.setEnabled(false);
		AgentLifeCycle.notifyMsgEvent(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, reason);
	}

	private void initExecutionIdHandler() {
		// The handler can be injected through the setter; a new one is built from the
		// configuration and build session data only when none was set.
		if (executionIdHandler == null) {
			executionIdHandler = new FrameworksExecutionIdHandler(configuration, configuration.getBuildSessionSettings().asBuildSessionData());
		}
	}

	public void start() {
		tiaManager.start();
		eventsManager.start();
	}

	@Override
	public String handleExecutionStart() {
		if (isDisable()) {
			return NO_EXECUTION_ID;
		}

		return initExecution();
	}

	@Override
	public void handleTestStart(String executionId, String testName, TestFramework testFramework) {
		if (isDisable()) {
			return;
		}

		// Rejects a null or empty name with IllegalArgumentException before the counters change,
		// so a bad call leaves the counts untouched.
		assertValueDefined(testName, TEST_NAME_FIELD_NAME);

		counters.incrementTestStart();

		// The tracker gets the name as given, while the event below gets it with any Cucumber line
		// number stripped.
		testIdTracker.setCurrentTest(testName);

		// The timestamp comes from the time clock dispatcher for this agent id. A new service
		// handler is built from the token, server and proxy on every call.
		eventsManager.pushEvent(new TestStartEvent(counters.clone(), executionId, removeCucumberLineNumber(testName), testFramework,
				TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()))
				.getTimeClock()));

		tiaManager.checkTestPackageIsIncluded(testName);
	}

	@Override
	public void handleTestEnd(String executionId, String testName, long duration, TestResult result) {
		// Delegates with an empty dependency list, so the event's dependencyOf is never null on
		// this path.
		handleTestEnd(executionId, testName, duration, result, Collections.emptyList());
	}

	@Override
	public void handleTestEnd(String executionId,
							  String testName,
							  long duration,
							  TestResult result,
							  List<TestName> dependencyOf) {
		if (isDisable()) {
			return;
		}

		assertValueDefined(testName, TEST_NAME_FIELD_NAME);

		// The end count is bumped before cloning, so a test's start and end events carry counters
		// that differ by one increment.
		counters.incrementTestEnd();

		eventsManager.pushEvent(new TestEndEvent(counters.clone(), executionId, removeCucumberLineNumber(testName), result.toString(), duration,
				dependencyOf,
			TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()))
					.getTimeClock()));
	}

	public void sendAllEvents() {
		eventsManager.sendAll();
	}

	public String getCurrentTestIdentifier() {
		return testIdTracker.getCurrentTestId();
	}

	public void setCurrentTestIdentifier(String testIdentifier) {
		testIdTracker.setCurrentTestId(testIdentifier);
	}

	public void shutDown() {
		// Creates the handler if execution start never ran, so endExecution always has a handler
		// to call. Shutdown then runs in order: end the execution, then shut down events, then
		// shut down TIA.
		initExecutionIdHandler();

		executionIdHandler.endExecution();

		eventsManager.shutDown();

		tiaManager.shutdown();
	}

	public TestSelectionStatus getTestSelectionStatus() {
		// Reports the error status when there is no TIA manager instead of failing.
		return tiaManager != null ? tiaManager.getTestSelectionStatus() : TestSelectionStatus.error;
	}

	private TIAManager createTiaManager() {
		TIAConfiguration tiaConfiguration = new TIAConfiguration(configuration.getBuildSessionId(), configuration.getToken(), configuration.getServer(), configuration.getProxy(), configuration.getTestStage(), configuration.getTestGroupId(), configuration.getModuleName(), configuration.getIncludes(), configuration.getTiaSettings());
		return new TIAManager(tiaConfiguration);
	}

	private void assertValueDefined(String value, String fieldName) {
		if (StringUtils.isNullOrEmpty(value)) {
			throw new IllegalArgumentException("'" + fieldName + "' cannot be null or empty string");
		}
	}

	private boolean isDisable() {
		return !configuration.isEnabled();
	}

	/**
	 * Delegates to the shared CucumberNameHelper instance.
	 */
	public String removeCucumberLineNumber(String testName) {
		return CucumberNameHelper.getInstance().removeLineNumber(testName);
	}

	/**
	 * Resolves class names through PreMain for the framework integrations.
	 */
	static class InstrumentedClassProvider implements ClassProvider {

		@Override
		public Class<?> getClass(String className) {
			return PreMain.getClass(className);
		}

	}

}
