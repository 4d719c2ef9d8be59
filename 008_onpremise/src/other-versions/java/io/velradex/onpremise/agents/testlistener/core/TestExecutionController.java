package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.EventsDispatcher;
import io.velradex.onpremise.agents.integrations.infra.TestResult;
import io.velradex.onpremise.agents.integrations.testng.TestNGWeavingHelper;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.events.CountersData;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;
import io.velradex.onpremise.agents.testlistener.main.PreMain;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.util.Collections;

public class TestExecutionController implements EventsDispatcher {
    private EventsManager eventsManager;
    private TIAManager tiaManager;

    private TestIdTracker testIdTracker;
    private ConfigurationData configuration;
    private FrameworksExecutionIdHandler executionIdHandler;

    private final static String EXECUTION_FIELD_NAME = "execution";
    private final static String EXECUTION_ID_FIELD_NAME = "executionId";
    private final static String TEST_NAME_FIELD_NAME = "testName";

    private static CountersData counters = new CountersData();

    public TestExecutionController(EventsManager eventsManager, TestIdTracker testIdTracker, ConfigurationData configurationData) {
        this.eventsManager = eventsManager;
        this.testIdTracker = testIdTracker;
        this.configuration = configurationData;
        this.tiaManager = createTiaManager();
        TestFrameworkIntegrationsInitializer.initHelpers(tiaManager, this,  new InstrumentedClassProvider());
    }


    protected ExecutionDescriptor initExecution() {
        initExecutionIdHandler();

        ExecutionDescriptor execution = executionIdHandler.getExecution();
        if (execution == null) {
            assertValueDefined(execution, EXECUTION_FIELD_NAME);
        }
        testIdTracker.initTestsExecution(execution);
        return execution;
    }

    private void initExecutionIdHandler() {
        if (executionIdHandler == null) {
            this.executionIdHandler = new FrameworksExecutionIdHandler(configuration, configuration.getBuildSessionSettings().asBuildSessionData());
        }
    }

    public void start() {
        tiaManager.start();
        eventsManager.start();
    }


    @Override
    public String handleExecutionStart() {

        if (isDisable()) return "";

        ExecutionDescriptor execution = initExecution();
        return execution.getExecutionId();
    }

    @Override
    public void handleTestStart(String executionId, String testName, TestFramework testFramework) {

        if (isDisable()) return;

        assertValueDefined(executionId, EXECUTION_ID_FIELD_NAME);
        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestStart();
        testIdTracker.setCurrentTest(testName);
        eventsManager.pushEvent(new TestStartEvent(counters.clone(), executionId, testName, testFramework));
        tiaManager.checkTestPackageIsIncluded(testName);
    }


    @Override
    public void handleTestEnd(String executionId, String testName, long duration, TestResult result) {

        if (isDisable()) return;

        assertValueDefined(executionId, EXECUTION_ID_FIELD_NAME);
        assertValueDefined(testName, TEST_NAME_FIELD_NAME);

        counters.incrementTestEnd();
        eventsManager.pushEvent(new TestEndEvent(counters.clone(), executionId, testName, result.toString(), duration, Collections.emptyList()));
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
        initExecutionIdHandler();
        executionIdHandler.endExecution();
        eventsManager.shutDown();
        tiaManager.shutdown();
    }

    public TIAManager.TestSelectionStatus getTestSelectionStatus() {
        return tiaManager != null
                ? tiaManager.getTestSelectionStatus()
                : TIAManager.TestSelectionStatus.error;
    }

    private TIAManager createTiaManager() {
        TIAConfiguration tiaConfiguration = new TIAConfiguration(
                configuration.getBuildSessionId(),
                configuration.getToken(), configuration.getServer(), configuration.getProxy(),
                configuration.getTestStage(),
                configuration.getModuleName(), configuration.getIncludes(), configuration.getTiaSettings());


        return new TIAManager(tiaConfiguration,  TestNGWeavingHelper.getDisabledTestsDetector());
    }


    private void assertValueDefined(ExecutionDescriptor value, String fieldName) {
        if (value == null) {
            throw new IllegalArgumentException("'" + fieldName + "' cannot be null");
        }
    }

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

    @Generated
    public void setExecutionIdHandler(FrameworksExecutionIdHandler executionIdHandler) {
        this.executionIdHandler = executionIdHandler;
    }


    static class InstrumentedClassProvider implements ClassProvider {
       @Override
       public Class<?> getClass(String className) {
         return PreMain.getClass(className);
       }
    }
}
