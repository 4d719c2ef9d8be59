package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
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
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestName;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.CountersData;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;
import io.velradex.onpremise.agents.testlistener.main.PreMain;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

import java.util.Collections;
import java.util.List;

/**
 * An implementation of the common test listener API. All client test host should use this class as the default,
 * or derive from this class in order to provide their specific API.
 * The class is responsible for maintaining a complete execution life-cycle by sending all
 * required events and reporting the execution status
 */
public class TestExecutionController implements EventsDispatcher {

    private EventsManager eventsManager;
    private TIAManager tiaManager;
    private TestIdTracker testIdTracker;
    private TestListenerConfiguration configuration;

    private FrameworksExecutionIdHandler executionIdHandler;

    public static final String EXECUTION_NOT_FOUND_ERROR = "Execution for stage %s module %s was not received from the backend, Velradex will be disabled.";

    private static final String TEST_NAME_FIELD_NAME = "testName";
    private static final String NO_EXECUTION_ID = "";

// *********************************************************************************************************************
// Static Fields
// *********************************************************************************************************************

    private static CountersData counters = new CountersData();

// *********************************************************************************************************************
// Inner Classes 
// *********************************************************************************************************************

    static class InstrumentedClassProvider implements ClassProvider {
        @Override
        public Class<?> getClass(String className) {
            return PreMain.getClass(className);
        }
    }

// *********************************************************************************************************************
// Constructors 
// *********************************************************************************************************************

    /**
     * Creates a new instance of <code>TestExecutionController</code>.
     */
    public TestExecutionController(EventsManager eventsManager, TestIdTracker testIdTracker, TestListenerConfiguration configurationData) {
        // keep the data properties
        this.eventsManager = eventsManager;
        this.testIdTracker = testIdTracker;
        configuration = configurationData;

        tiaManager = createTiaManager();
        TestFrameworkIntegrationsInitializer.initHelpers(tiaManager, this, new InstrumentedClassProvider(), configuration.getFeaturesData(), configuration.getInstrumentationSettings());
    }

// *********************************************************************************************************************
// Protected Methods 
// *********************************************************************************************************************

    /**
     * This method is responsible for gathering the required information in order to init a new test execution.
     * If no execution is received, the agent is disabled and an empty execution id is returned.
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
        // Disable the agent and raise an error event
        configuration.setEnabled(false);
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, reason);
    }

    /**
     * This method starts the required background services responsible for event management.
     */
    public void start() {
        tiaManager.start();
        eventsManager.start();
    }

    /*
     * ****************************************
     * Implementation of 'EventsDispatcher' API
     * ****************************************
     */

    /**
     * Handles the test run start event.
     *
     * @return a newly created tests execution id
     */
    @Override
    public String handleExecutionStart() {
        if (isDisable()) {
            return NO_EXECUTION_ID;
        }

        return initExecution();
    }

    /**
     * Handles the test start event coming from the Listener API
     *
     * @param executionId
     * @param testName
     * @param testFramework
     * @param testType
     */
    @Override
    public void handleTestStart(String executionId, String testName, String testMethodName, TestFramework testFramework, String testType) {
        if (isDisable()) {
            return;
        }

        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestStart();
        String normalizedTestName = normalizeTestName(testName);

        testIdTracker.setCurrentTest(normalizedTestName);
        TestStartEvent event = createStartEvent(executionId, normalizedTestName, testMethodName, testFramework, testType);
        eventsManager.pushEvent(event);

        tiaManager.checkTestPackageIsIncluded(testName);
    }

    @NotNull
    private TestStartEvent createStartEvent(String executionId, String testName, String testMethodName, TestFramework testFramework, String testType) {
        return new TestStartEvent(counters.clone(),
                executionId, testName, testMethodName, testFramework, testType,
                TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()))
                        .getTimeClock()
        );
    }

    @Override
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result) {
        handleTestEnd(executionId, testName, duration, result, Collections.emptyList());
    }

    /**
     * Handles the test end event coming from the Listener API
     *
     * @param executionId
     * @param testName    the name of the test of which the end event is received
     * @param duration
     * @param result      inidicates whether the test ended with 'passed', 'failed' or any other value
     */
    @Override
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result, List<TestName> dependencyOf) {
        if (isDisable()) {
            return;
        }

        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestEnd();
        testName = normalizeTestName(testName);
        eventsManager.pushEvent(new TestEndEvent(counters.clone(),
                executionId, testName, result.toString(), duration, dependencyOf,
                TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()))
                        .getTimeClock()));
    }

    /**
     * Sends all the events currently in the events buffer.
     */
    public void sendAllEvents() {
        eventsManager.sendAll();
    }

    /**
     * Return the unique identifier of the currently executing test
     *
     * @return the unique identifier of the currently executing test
     */
    public String getCurrentTestIdentifier() {
        return this.testIdTracker.getCurrentTestId();
    }

    /**
     * Set the unique identifier of the currently executing test
     *
     * @param testIdentifier the unique identifier of the test to be set as the current
     */
    public void setCurrentTestIdentifier(String testIdentifier) {
        this.testIdTracker.setCurrentTestId(testIdentifier);
    }

    /**
     * Performs all the required clean-up tasks that should occur at the end of the execution,
     * including ending the execution and shutting down the services.
     */
    public void shutDown() {
        initExecutionIdHandler();
        executionIdHandler.endExecution();

        eventsManager.shutDown();
        tiaManager.shutdown();
    }

    public TestSelectionStatus getTestSelectionStatus() {
        return tiaManager != null ? tiaManager.getTestSelectionStatus() : TestSelectionStatus.error;
    }


// *********************************************************************************************************************
// Private Methods
// *********************************************************************************************************************

    private void initExecutionIdHandler() {
        if (null == executionIdHandler) {
            executionIdHandler = new FrameworksExecutionIdHandler(
                    configuration,
                    configuration.getBuildSessionSettings().asBuildSessionData());
        }
    }

    @Generated
    public void setExecutionIdHandler(FrameworksExecutionIdHandler executionIdHandler) {
        this.executionIdHandler = executionIdHandler;
    }

    private TIAManager createTiaManager() {
        TIAConfiguration tiaConfiguration = new TIAConfiguration(configuration.getBuildSessionId(),
                configuration.getToken(),
                configuration.getServer(),
                configuration.getProxy(),
                configuration.getTestStage(),
                configuration.getTestGroupId(),
                configuration.getModuleName(),
                configuration.getIncludes(),
                configuration.getTiaSettings());

        return new TIAManager(tiaConfiguration);
    }


    /**
     * Throws an exception if the given value is either null or an empty string
     *
     * @param value
     * @param fieldName
     */
    private void assertValueDefined(String value, String fieldName) {
        if (StringUtils.isNullOrEmpty(value)) {
            throw new IllegalArgumentException("'" + fieldName + "' cannot be null or empty string");
        }
    }

    private boolean isDisable() {
        return !configuration.isEnabled();
    }

    @Generated
    public TIAManager getTiaManager() {
        return tiaManager;
    }

    public String normalizeTestName(String testName) {
        // Cucumber code-line information needs to be removed from the name
        return CucumberNameHelper.getInstance().removeLineNumber(testName);
    }
}
