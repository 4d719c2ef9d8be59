/*
 * Reads the status and start and end times from a TestNG result object by reflection, each with a
 * fixed fallback for when the call fails.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class TestNGResultWrapper {
    
    private Object testResult;
    
    public TestNGResultWrapper(Object testResult) {
        this.testResult = testResult;
    }
    
    
    /**
     * A failed read therefore reports the test as failed, not passed.
     */
    public int getStatus() {
        // 2 is TestNG's FAILURE status
        return ReflectionUtils.invokeInstanceMethodSafe(testResult, "getStatus", 
                2, 
                "Failed to get test status by reflection. Returning test result FAILED.");
    }
    
    /**
     * Zero on failure; if both this and getEndMillis fail, end minus start gives 0.
     */
    public long getStartMillis() {
        return ReflectionUtils.invokeInstanceMethodSafe(testResult, "getStartMillis", 
                0L, 
                "Failed to get test start in milliseconds. Returning 0.");
    }
    
    public long getEndMillis() {
        return ReflectionUtils.invokeInstanceMethodSafe(testResult, "getEndMillis", 
                0L, 
                "Failed to get test end in milliseconds. Returning 0.");
    }
}
