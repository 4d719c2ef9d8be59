/*
 * Builds the string ids used for tests in agent reports and dependency lookups. An id is the
 * runtime class name of the test instance joined to the method name with a dot, or that class name
 * alone for the class-name variants.
 */
package io.velradex.onpremise.agents.testng.listeners;

import org.testng.ITestNGMethod;
import org.testng.ITestResult;

public class TestNGMethodNameUtils {
    final static String NAME_SEPARATOR = ".";

    public static String toTestIdAsClassName(ITestResult result) {
        return toTestId(result.getMethod(), true);
    }

    public static String toTestId(ITestResult result) {
        return toTestId(result.getMethod(), false);
    }

    public static String toTestId(ITestNGMethod method) {
        return toTestId(method, false);
    }

    public static String toTestIdAsClassName(ITestNGMethod method) {
        return toTestId(method, true);
    }

    public static String getInstanceClassName(ITestNGMethod currentMethod) {
        // Uses the instance's runtime class, so a test inherited by a subclass is named after the
        // subclass.
        return currentMethod.getInstance().getClass().getName();
    }

    public static String buildTestId(String testScope, String testName) {
        // Returns null rather than a partial id when either part is missing.
        if (testScope == null || testName == null) {
            return null;
        }

        return testScope + NAME_SEPARATOR + testName;
    }

    private static String toTestId(ITestNGMethod method, boolean asClassName) {
        if (asClassName) {
            return resloveClassName(method);
        }

        return buildTestId(getInstanceClassName(method), method.getMethodName());
    }

    private static String resloveClassName(ITestNGMethod method) {
        return getInstanceClassName(method);
    }
}
