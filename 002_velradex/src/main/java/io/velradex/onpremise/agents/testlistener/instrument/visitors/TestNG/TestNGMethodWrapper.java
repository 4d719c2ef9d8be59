/*
 * Reads the test class name and method name from a TestNG method object by reflection, returning
 * placeholder text on failure. The method name is first read through
 * getConstructorOrMethod().getName(). If that method is missing, the wrapper falls back to
 * getMethod().getName(), which the code labels as the 6.0 API.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class TestNGMethodWrapper {
    
    private static Logger LOG = LogFactory.getLogger(TestNGMethodWrapper.class);
    
    Object iTestNGMethod;
    
    public TestNGMethodWrapper(Object iTestNGMethod) {
        this.iTestNGMethod = iTestNGMethod;
    }
    
    public String getTestClassName() {
        String defaultVal = "<Failed to retrieve test class name>";
        String errorMessage = "Failed to get test class name. Returning '" + defaultVal + "'.";
        
        // If getTestClass fails, testClass is the placeholder string itself, and the next call is
        // given that same placeholder as its fallback.
        Object testClass = ReflectionUtils.invokeInstanceMethodSafe(iTestNGMethod, "getTestClass", defaultVal, errorMessage);
        return ReflectionUtils.invokeInstanceMethodSafe(testClass, "getName", defaultVal, errorMessage);
    }
    
    public String getConstructorOrMethodName() {
        String defaultVal = "<Failed to retrieve constructor or method name>";
        try {
            // Uses the throwing variant so that a missing method can be told apart from other
            // failures.
            Object constructorOrMethod = ReflectionUtils.invokeInstanceMethod(iTestNGMethod, "getConstructorOrMethod");
            return (String) ReflectionUtils.invokeInstanceMethod(constructorOrMethod, "getName");
        } catch (NoSuchMethodException e) {
        	ErrorsManager.getInstance().setLastErrorAsString(e);			
            return tryGetMethodNameWithVersion_6_0_API(defaultVal);
        } catch (Exception e) {
        	ErrorsManager.getInstance().setLastErrorAsString(e);			
            LOG.error("Failed to get test class name. Returning '" + defaultVal + "'.",e);
            return defaultVal;
        }
    }

    /**
     * Chains getMethod then getName, with defaultVal as the fallback for each step.
     */
    private String tryGetMethodNameWithVersion_6_0_API(String defaultVal) {
        String errorMessage = "Failed to get test class name. Returning '" + defaultVal + "'.";
        Object method = ReflectionUtils.invokeInstanceMethodSafe(iTestNGMethod, "getMethod", defaultVal, errorMessage);
        return ReflectionUtils.invokeInstanceMethodSafe(method, "getName", defaultVal, errorMessage);
    }
}
