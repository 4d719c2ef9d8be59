package io.velradex.onpremise.agents.testlistener.rest.api;

import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.core.StateTracker;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.CountersData;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;
import io.velradex.onpremise.agents.testlistener.utils.TestStateHelper;

/**
 * Static entry point for test frameworks; every method except sendAll does nothing and returns an
 * empty value while the agent is disabled.
 */
public class VelraDex
{
    /**
     * Duration value for a test that never ran.
     */
    public static final long SKIPPED_TEST_DURATION = -1;
    /**
     * Shared across all executions, so start and end counts accumulate for the life of the class,
     * not per execution.
     */
    private static CountersData counters = new CountersData();

    /**
     * Create a test identification string using the provided parameters.
     * Returns an empty string if agent is disabled.
     *
     * @param testSuiteId the execution id
     * @param testName the test name
     * @return the combined test identifier
     */
    public static String createTestId(String testSuiteId, String testName) {
        if(!AgentManager.isEnabled()) {
            return "";
        }

        return TestStateHelper.combineExecutionIdAndTestName(testSuiteId, testName);
    }

    public static void pushEvent(BaseEvent event)
    {
        if(!AgentManager.isEnabled()) {
            return ;
        }

        AgentManager.getInstance().pushEvent(event);
    }

    /**
     * Sets the test the agent must use in case of internal errors.
     * @param testIdentifier the test name to send with error
     */
    public static void setCurrentTestIdentifier(String testIdentifier)
    {
        if(!AgentManager.isEnabled()) {
            return ;
        }
        StateTracker stateTracker = AgentManager.getInstance().getStateTracker();
        stateTracker.setCurrentTestIdentifier(testIdentifier);
    }

    /**
     * Get the current test the agent is using in case of internal errors.
     * @return the test name to use
     */
    public static String getCurrentTestIdentifier()
    {
        if(!AgentManager.isEnabled()) {
            return "";
        }

        StateTracker stateTracker = AgentManager.getInstance().getStateTracker();
        return stateTracker.getCurrentTestIdentifier();
    }

    /**
     * Opens a new execution and returns its id, which callers pass to notifyTestStart and
     * notifyTestEnd.
     */
    public static String notifyExecutionStart() {
        if(!AgentManager.isEnabled()) {
            return "";
        }

        String executionId = AgentManager.getInstance().createTestSuiteId();
        validateNullOrEmpty(executionId, "executionId");
        // The "__init" identifier stands for work done before any test has started.
        String __initTestIdentifier = VelraDex.createTestId(executionId, "__init");

        // upon a new execution creation, errors are attributed to the "__init" test
        VelraDex.setCurrentTestIdentifier(__initTestIdentifier);
        return executionId;
    }

    /**
     * Throws IllegalArgumentException on a null or empty argument before any counter changes.
     */
    public static void notifyTestStart(String executionId, String testName) {
        if(!AgentManager.isEnabled()) {
            return ;
        }
        validateNullOrEmpty(executionId, "executionId");
        validateNullOrEmpty(testName, "testName");

        // Counting comes before the clone so the event carries a snapshot that includes this test.
        counters.incrementTestStart();
        String testIdentifier = VelraDex.createTestId(executionId, testName);
        // From here on, internal errors are attributed to this test.
        VelraDex.setCurrentTestIdentifier(testIdentifier);

        TestStartEvent event = new TestStartEvent(counters.clone());
        event.setExecutionId(executionId);
        event.setTestName(testName);
        VelraDex.pushEvent(event);
    }

    /**
     * result must not be null; its toString gives the lowercase text that is sent.
     */
    public static void notifyTestEnd(String executionId, String testName, long duration, TestResult result) {
        if(!AgentManager.isEnabled()) {
            return ;
        }
        validateNullOrEmpty(executionId, "executionId");
        validateNullOrEmpty(testName, "testName");

        // The end event keeps the current test identifier as it is; only a later start or a new
        // execution replaces it.
        counters.incrementTestEnd();
        TestEndEvent event = new TestEndEvent(counters.clone());
        event.setExecutionId(executionId);
        event.setTestName(testName);
        event.setDuration(duration);
        event.setResult(result.toString());
        VelraDex.pushEvent(event);
    }

    /**
     * Public and skipped while the agent is disabled, so it only guards input when events would be
     * sent.
     */
    public static void validateNullOrEmpty(String value, String fieldName)
    {
        if(!AgentManager.isEnabled()) {
            return ;
        }

        if (value == null || value.equals("")) {
            throw new IllegalArgumentException("'"+ fieldName +"' cannot be null or empty string");
        }
    }


    /**
     * Sends all the accumulated events.
     */
    public static void sendAll()
    {
        // Unlike the other methods, this does not check AgentManager.isEnabled() first.
        AgentManager.getInstance().sendAll();
    }

}
