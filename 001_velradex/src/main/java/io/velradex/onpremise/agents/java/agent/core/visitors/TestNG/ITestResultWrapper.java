/*
 * Reads a TestNG test result's status and its start and end times by reflection. If a call fails,
 * the status falls back to failure and the times fall back to 0.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.TestNG;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class ITestResultWrapper {

    private Object testResult;

    public ITestResultWrapper(Object testResult) {
        this.testResult = testResult;
    }

    public int getStatus() {
        // 2 is TestNG's FAILURE status
        return (int) ReflectionUtils.invokeInstanceMethodSafe(testResult, "getStatus", 2, "Failed to get test status by reflection. Returning test result FAILED.");
    }

    public long getStartMillis() {
        // The 0L fallback is a Long, so the cast unboxes to long in both the success and the
        // fallback case.
        return (long) ReflectionUtils.invokeInstanceMethodSafe(testResult, "getStartMillis", 0L, "Failed to get test start in milliseconds. Returning 0.");
    }

    public long getEndMillis() {
        // A start and end of 0 together mean a duration of 0 when the times could not be read.
        return (long) ReflectionUtils.invokeInstanceMethodSafe(testResult, "getEndMillis", 0L, "Failed to get test end in milliseconds. Returning 0.");
    }
}
