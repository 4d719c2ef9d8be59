/*
 * Turns test framework callbacks into agent events. Execution start resolves an execution id
 * through a lazily created handler, and each test start and end bumps the shared counters and
 * pushes an event to the events manager. The constructor builds a test selection (TIA) manager
 * from the configuration and hands it, this dispatcher and a class provider to the framework
 * integration helpers. Every handler checks the configuration's enabled flag first. A missing
 * execution turns that flag off, so later test callbacks become no-ops.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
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

    /**
     * Normally left null and created on first use; the setter lets a caller supply one before
     * initExecution or shutDown.
     */
    @Setter
    private FrameworksExecutionIdHandler executionIdHandler;
    public static final String EXECUTION_NOT_FOUND_ERROR = "Execution for stage %s module %s was not received from the backend, Velradex will be disabled.";

    private static final String TEST_NAME_FIELD_NAME    = "testName";
    private static final String NO_EXECUTION_ID         = "";
    // counters of test start/end events, shared by all instances; a copy is attached to each event
    private static CountersData counters                = new CountersData();


    public TestExecutionController(EventsManager         eventsManager,
                                   TestIdTracker         testIdTracker,
                                   TestListenerConfiguration configurationData)
    {
        this.eventsManager   = eventsManager;
        this.testIdTracker   = testIdTracker;
        this.configuration   = configurationData;
        this.tiaManager      = createTiaManager();

                          TestFrameworkIntegrationsInitializer.initHelpers(tiaManager,
                                                                                    this,
                                                                                    new InstrumentedClassProvider(),
                                                                                    configuration.getFeaturesData());
    }

    /**
     * Returns the backend execution id, or the empty string when none was received. In that case
     * the configuration is disabled, a FAILED_TO_CREATE_EXECUTION_ERROR event carries the stage
     * and module in its message, and the test id tracker is not initialized.
     */
    protected String initExecution() {

        initExecutionIdHandler();

        ExecutionDescriptor execution = executionIdHandler.getExecution();
        if (execution == null) {
            disableVelradexAndNotify(
                    String.format(EXECUTION_NOT_FOUND_ERROR, configuration.getTestStage(), configuration.getModuleName()));

            return NO_EXECUTION_ID;
        }

        testIdTracker.initTestsExecution(execution);
        return execution.getExecutionId();
    }

    private void disableVelradexAndNotify(String reason) {
        // Changes the configuration object this controller was constructed with, so isDisable
        // returns true for every later call on this controller.
        this.configuration.setEnabled(false);
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, reason);
    }


    /**
     * Builds the handler from the configuration and its build session data only when none exists,
     * so repeated calls keep the same handler.
     */
    private void initExecutionIdHandler() {
        if (executionIdHandler == null) {
            this.executionIdHandler = new FrameworksExecutionIdHandler(
                    configuration,
                    configuration.getBuildSessionSettings().asBuildSessionData());
        }
    }

    public void start() {
        tiaManager.start();
        eventsManager.start();
    }

    /**
     * A disabled agent returns the empty id without touching the handler.
     */
    public String handleExecutionStart() {
        if (isDisable()) return NO_EXECUTION_ID;

        return initExecution();
    }

    /**
     * The enabled check comes before validation, so a disabled agent silently accepts an empty
     * test name. When enabled, a null or empty name throws IllegalArgumentException before any
     * counter changes.
     */
    public void handleTestStart(String executionId, String testName, TestFramework testFramework) {
        if (isDisable()) return;

        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestStart();
        // The current test is recorded on the tracker before the start event is queued.
        testIdTracker.setCurrentTest(testName);
        eventsManager.pushEvent(new TestStartEvent(counters.clone(), executionId, testName, testFramework));
        // Check whether the test's package is included for TIA.
        tiaManager.checkTestPackageIsIncluded(testName);
    }

    /**
     * Overload for tests with no dependents.
     */
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result) {
        handleTestEnd(executionId, testName, duration, result, Collections.<TestName> emptyList());
    }

    /**
     * Passes the result's string form and the dependency list into the end event; only the end
     * counter is incremented here.
     */
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result, List<TestName> dependencyOf) {
        if (isDisable()) return;

        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestEnd();
        eventsManager.pushEvent(new TestEndEvent(counters.clone(), executionId, testName, result.toString(), duration,
                dependencyOf));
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

    /**
     * Creates the handler if needed, so endExecution runs even when no execution start was
     * handled. The events manager and TIA manager are shut down after that.
     */
    public void shutDown() {
        initExecutionIdHandler();
        executionIdHandler.endExecution();
        eventsManager.shutDown();
        tiaManager.shutdown();
    }

    /**
     * Falls back to the error status when no TIA manager exists.
     */
    public TestSelectionStatus getTestSelectionStatus() {
        return tiaManager != null ? tiaManager.getTestSelectionStatus() : TestSelectionStatus.error;
    }

    private TIAManager createTiaManager() {
        TIAConfiguration tiaConfiguration = new TIAConfiguration(                     configuration.getBuildSessionId(),
                                                                                      configuration.getToken(),
                                                                                      configuration.getServer(),
                                                                                      configuration.getProxy(),
                                                                                      configuration.getTestStage(),
                                                                                      configuration.getModuleName(),
                                                                                      configuration.getIncludes(),
                                                                                      configuration.getTiaSettings());
        return new TIAManager(tiaConfiguration);
    }

    /**
     * Rejects both null and empty strings and names the field in the message.
     */
    private void assertValueDefined(String value, String fieldName) {
        if (StringUtils.isNullOrEmpty(value)) {
            throw new IllegalArgumentException("'" + fieldName + "' cannot be null or empty string");
        }
    }

    private boolean isDisable() {
        return !configuration.isEnabled();
    }

    /**
     * Resolves class names through PreMain; this is the lookup the constructor hands to the
     * framework integrations.
     */
    static class InstrumentedClassProvider implements ClassProvider {

        @Override
        public Class<?> getClass(String className) {
            return PreMain.getClass(className);
        }
    }
}
