/*
 * Reads a JUnit 5 execution result reflectively and translates its status enum, compared by
 * constant name, into the agent's TestResult.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5;

import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

public class JUnit5TestExecutionResultWrapper
{
    private Object description;

    public JUnit5TestExecutionResultWrapper(Object description)
    {
        this.description = description;
    }

    public Enum<?> getStatus()
    {
        Enum<?> defaultVal = null;

        // The status is obtained by calling getStatus reflectively on the wrapped object, with
        // null as the fallback value.
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getStatus", defaultVal, "Failed to get status. Returning '" + defaultVal + "'.");
    }

    public boolean isSuccessful()
    {
        Enum<?> status = getStatus();

        return "SUCCESSFUL".equals(status.name());
    }

    public boolean isFailed()
    {
        Enum<?> status = getStatus();

        // ABORTED is treated the same as FAILED.
        return "FAILED".equals(status.name()) || "ABORTED".equals(status.name());
    }

    public TestResult asTestResult()
    {
        // SKIPPED is the default outcome. SUCCESSFUL becomes PASSED, FAILED or ABORTED become
        // FAILED, and any other status name keeps SKIPPED.
        TestResult testResult = TestResult.SKIPPED;
        if (isSuccessful())
        {
            testResult = TestResult.PASSED;
        }
        else if (isFailed())
        {
            testResult = TestResult.FAILED;
        }

        return testResult;
    }
}
