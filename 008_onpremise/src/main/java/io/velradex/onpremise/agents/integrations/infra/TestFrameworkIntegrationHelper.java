package io.velradex.onpremise.agents.integrations.infra;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;

public abstract class TestFrameworkIntegrationHelper {
    private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationHelper.class);
    public static long ZERO_TEST_DURATION = 0;

    private volatile String executionId;
    private TestsCounter testsCounter;
    private EventsDispatcher eventsDispatcher;

    protected TestFrameworkIntegrationHelper() {
        testsCounter = new TestsCounter();
    }

    public void handleTestStart(String testId, TestFramework framework) {
        getTestsCounter().testStart();
        LOG.debug("{}; started test: '{}'", getTestsCounter(), testId);
        getEventsDispatcher().handleTestStart(getExecutionId(), testId, framework);
    }

    public void handleTestEnd(String testId, TestResult testResult, long duration) {
        getTestsCounter().testEnd();
        LOG.debug("{}; ended test: '{}'; result:{})", getTestsCounter(), testId, testResult);
        getEventsDispatcher().handleTestEnd(getExecutionId(), testId, duration, testResult);
    }

    public void handleTestSkip(String testId, TestFramework framework) {
        this.handleTestStart(testId, framework);
        this.handleTestEnd(testId, TestResult.SKIPPED, ZERO_TEST_DURATION);
    }

    protected synchronized void ensureInitialized() {
        if(eventsDispatcher == null) {
            throw new InitializationException();
        }

        if(executionId == null) {
            executionId = eventsDispatcher.handleExecutionStart();
            LOG.info("Initialized with executionId:'{}', {}", executionId, testsCounter);
        }
    }

    protected static void reportException(Class<?> klass, String errorMsg, Throwable e) {
        AgentLifeCycle.notifyException(klass, errorMsg, e);
    }

    protected void resetExecutionId() {
        executionId = null;
    }

    @Generated
    public String getExecutionId() {
        return executionId;
    }

    @Generated
    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    @Generated
    public TestsCounter getTestsCounter() {
        return testsCounter;
    }

    @Generated
    public void setTestsCounter(TestsCounter testsCounter) {
        this.testsCounter = testsCounter;
    }

    @Generated
    public EventsDispatcher getEventsDispatcher() {
        return eventsDispatcher;
    }

    @Generated
    public void setEventsDispatcher(EventsDispatcher eventsDispatcher) {
        this.eventsDispatcher = eventsDispatcher;
    }

    public static class InitializationException extends RuntimeException {

        public InitializationException() {
            super("'eventsDispatcher' was not initialized");
        }

        public InitializationException(String notInitialized) {
            super(String.format("'%s' was not initialized", notInitialized));
        }
    }

}
