/*
 * Wraps a TestNG invoked-method object held as Object and queries it by reflection. Failed calls
 * fall back to false or a new Object.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class TestNGInvokedMethodWrapper {
    
    Object invokedMethod;
    
    public TestNGInvokedMethodWrapper(Object invokedMethod) {
        this.invokedMethod = invokedMethod;
    }
    
    public boolean isTestMethod() {
        // Returns false when the reflective call fails.
        return ReflectionUtils.invokeInstanceMethodSafe(invokedMethod, "isTestMethod", false, "Failed to get isTestMethod. Returning false.");
    }
    
    public Object getTestMethod() {
        return ReflectionUtils.invokeInstanceMethodSafe(invokedMethod, "getTestMethod", new Object(), "Failed to get ITestMethod. Returning new Object.");
    }
    
    /**
     * Joins the names from a TestNGMethodWrapper as class.method; when a lookup fails, that part
     * becomes the wrapper's placeholder text.
     */
    public String getTestMethodName() {
        TestNGMethodWrapper testMethod = new TestNGMethodWrapper(getTestMethod());
        String className = testMethod.getTestClassName();
        String methodName = testMethod.getConstructorOrMethodName();
        
        String fullName = className + "." + methodName;
        return fullName;
    }
}
