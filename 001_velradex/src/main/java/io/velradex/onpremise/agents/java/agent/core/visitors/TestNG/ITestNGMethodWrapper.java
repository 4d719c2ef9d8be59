/*
 * Reads a TestNG method object by reflection to get the test class name and the test method's
 * name. Each lookup is a two-step chain: get an inner object, then call getName on it. When
 * getConstructorOrMethod is missing, the method name is read through getMethod instead. Failures
 * record the error with ErrorsManager and return a fixed placeholder text.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.TestNG;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class ITestNGMethodWrapper {

    Object iTestNGMethod;
    private ILogger log;

    public ITestNGMethodWrapper(Object iTestNGMethod) {
        this.iTestNGMethod = iTestNGMethod;
        this.log = LogFactory.INSTANCE.getLogger(ITestNGMethodWrapper.class.getSimpleName());

    }

    public String getTestClassName() {
        String defaultVal = "<Failed to retrieve test class name>";
        String errorMessage = "Failed to get test class name. Returning '" + defaultVal + "'.";
        Object testClass = ReflectionUtils.invokeInstanceMethodSafe(iTestNGMethod, "getTestClass", defaultVal, errorMessage);
        // If the first call returned the placeholder string, getName is then looked up on that
        // string.
        return ReflectionUtils.invokeInstanceMethodSafe(testClass, "getName", defaultVal, errorMessage);
    }

    /**
     * Retrieves the name of the ConstructorOrMethod, falling back to the TestNG 6.0 API when it is missing.
     */
    public String getConstructorOrMethodName() {
        String defaultVal = "<Failed to retrieve constructor or method name>";
        try {
            // A NoSuchMethodException from either of these two calls leads to the getMethod path.
            // Any other exception gives the placeholder.
            Object constructorOrMethod = ReflectionUtils.invokeInstanceMethod(iTestNGMethod, "getConstructorOrMethod");
            return (String) ReflectionUtils.invokeInstanceMethod(constructorOrMethod, "getName");
        } catch (NoSuchMethodException e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            // The error is still recorded before the fallback is tried, even if the fallback then
            // succeeds.
            return tryGetMethodNameWithVersion_6_0_API(defaultVal);
        } catch (Exception e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            log.error("Failed to get test class name. Returning '" + defaultVal + "'.", e);
            return defaultVal;
        }
    }

    /**
     * Same chain as above with getMethod in place of getConstructorOrMethod. The caller's
     * placeholder is passed to both steps.
     */
    private String tryGetMethodNameWithVersion_6_0_API(String defaultVal) {
        String errorMessage = "Failed to get test class name. Returning '" + defaultVal + "'.";
        Object method = ReflectionUtils.invokeInstanceMethodSafe(iTestNGMethod, "getMethod", defaultVal, errorMessage);
        return ReflectionUtils.invokeInstanceMethodSafe(method, "getName", defaultVal, errorMessage);
    }
}
