/*
 * Keeps, per running test, the result it will be reported with: starting a test records PASSED, a
 * failure can overwrite it while the entry exists, and finishing removes and returns it. Mutating
 * methods are synchronized on the instance.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

import java.util.HashMap;

public class TestRunInfo
{
    private static Logger LOG = LogFactory.getLogger(TestRunInfo.class);

    private HashMap<String, TestResult> testRunData = new HashMap<String, TestResult>();

    /**
     * Starting a name that is already present resets it to PASSED.
     */
    public synchronized void testStarted(String testFullName)
    {
        putTest(testFullName, TestResult.PASSED);
    }

    /**
     * Example: starting "a.T.m" gives PASSED, setTestResult FAILED changes it, and finishing
     * returns FAILED and drops the entry; a second finish logs a warning and also returns FAILED.
     */
    public synchronized TestResult testFinished(String testFullName)
    {
        if (isStarted(testFullName))
        {
            return testRunData.remove(testFullName);
        }

        LOG.warn("Test '{}' finished, but it was not started", testFullName);
        return TestResult.FAILED;
    }

    /**
     * Synchronized, like start and finish, so the check and the put are atomic with
     * respect to those two methods.
     */
    public synchronized void setTestResult(String testFullName, TestResult testResult)
    {
        if (isStarted(testFullName))
        {
            putTest(testFullName, testResult);
        }
        else
        LOG.warn("Test '{}' result cannot be set to {}, since the test was not started", testFullName, testResult.name());

    }

    public boolean isStarted(String testFullName)
    {
        return testRunData.containsKey(testFullName);
    }

    private void putTest(String testFullName, TestResult testResult)
    {
        testRunData.put(testFullName, testResult);
    }



}
