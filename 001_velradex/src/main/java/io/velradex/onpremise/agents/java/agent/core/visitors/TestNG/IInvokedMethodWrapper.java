/*
 * Reads a TestNG invoked-method object by reflection, calling its methods by name and passing a
 * fallback value and an error message for when the call fails.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.TestNG;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class IInvokedMethodWrapper {

    Object invokedMethod;

    public IInvokedMethodWrapper(Object invokedMethod) {
        this.invokedMethod = invokedMethod;
    }

    public boolean isTestMethod() {
        return ReflectionUtils.invokeInstanceMethodSafe(invokedMethod, "isTestMethod", false, "Failed to get isTestMethod. Returning false.");
    }

    public Object getTestMethod() { // should be ITestMethod
        // The fallback is a new plain Object rather than null.
        return ReflectionUtils.invokeInstanceMethodSafe(invokedMethod, "getTestMethod", new Object(), "Failed to get ITestMethod. Returning new Object.");
    }
}
