/*
 * Wraps a dispatcher so callers can report tests by id alone. Each start or end bumps a shared
 * counter, logs it, and forwards the event with the stored execution id. ensureInitialized should
 * run first: it fails without a dispatcher and otherwise asks the dispatcher to start an execution
 * once, keeping the returned id. A skip is sent as a start followed by a SKIPPED end.
 */
package io.velradex.onpremise.agents.testevents;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.integrations.infra.TestsCounter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EventsDispatcherWrapper {
    private static final Logger LOG = LogFactory.getLogger(EventsDispatcherWrapper.class);

    public static final long ZERO_TEST_DURATION = 0L;


    /**
     * Volatile so the unlocked null check in ensureInitialized sees an id set by another thread;
     * null means no execution has started yet.
     */
    private volatile String executionId;

    private TestsCounter testsCounter = new TestsCounter();
    private EventsDispatcher eventsDispatcher;

    public EventsDispatcherWrapper(EventsDispatcher eventsDispatcher) {
        this.eventsDispatcher = eventsDispatcher;
    }

    protected EventsDispatcherWrapper() {
    }

    public void handleTestStart(String testId, TestFramework framework) {
        getTestsCounter().testStart();
        LOG.debug("{}; started test: '{}'", getTestsCounter(), testId);

        // The execution id is read at send time, so it is whatever ensureInitialized last stored.
        getEventsDispatcher().handleTestStart(getExecutionId(), testId, framework);
    }

    public void handleTestEnd(String testId, TestResult testResult, long duration) {
        getTestsCounter().testEnd();
        LOG.debug("{}; ended test: '{}'; result:{})", getTestsCounter(), testId, testResult);

        getEventsDispatcher().handleTestEnd(getExecutionId(), testId, duration, testResult);
    }

    /**
     * The external test id and the test type are not carried by the dispatcher's events: the test
     * is reported by its id and framework.
     */
    public void handleTestStart(String testId, String externalTestId, TestFramework framework, String testType) {
        handleTestStart(testId, framework);
    }

    public void handleTestSkip(String testId, String externalTestId, TestFramework framework, String testType) {
        handleTestSkip(testId, framework);
    }

    public void handleTestSkip(String testId, TestFramework framework) {
        handleTestStart(testId, framework);
        // A skipped test never runs, so it gets zero duration; the counter still records both a
        // start and an end for it.
        handleTestEnd(testId, TestResult.SKIPPED, ZERO_TEST_DURATION);
    }

    public void ensureInitialized() {
        if (eventsDispatcher == null) {
            throwInitializationException();
        }

        if (executionId == null) {
            initExecutionId();
        }
    }

    protected static void reportException(Class<?> klass, String errorMsg, Throwable e) {
        AgentLifeCycle.notifyException(klass, errorMsg, e);
    }

    /**
     * After a reset, the next ensureInitialized call starts a new execution and stores a fresh id.
     */
    protected void resetExecutionId() {
        executionId = null;
    }

    /**
     * The outer test in ensureInitialized is unlocked, so the dispatcher is checked again under
     * the lock before throwing.
     */
    private synchronized void throwInitializationException() {
        if (eventsDispatcher == null) {
            throw new InitializationException();
        }
    }

    /**
     * Synchronized with a re-check so concurrent first callers start the execution only once, and
     * the first returned id is kept.
     */
    private synchronized void initExecutionId() {
        if (executionId == null) {
            executionId = eventsDispatcher.handleExecutionStart();
            LOG.info("Initialized with executionId:'{}', {}", executionId, testsCounter);
        }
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
