/*
 * Forwards test lifecycle events and TIA exclusion queries to an agent connector held only as
 * Object, calling its methods by name through reflection. Each public method names its target with
 * a constant and passes its arguments on: callWithReturnValue serves the queries and
 * callWithParams the reports. A null connector, or any exception from the lookup or the call, is
 * logged and becomes a no-op or the given default, so it does not reach the listener.
 */
package io.velradex.onpremise.agents.testng.listeners;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Setter;

import org.testng.ITestNGMethod;
import org.testng.log4testng.Logger;

@AllArgsConstructor
class TestNGAgentRuntimeConnectorCalls {
    private static final Logger LOG = Logger.getLogger(TestNGAgentRuntimeConnectorCalls.class);
    /**
     * Each constant is the exact name of a method looked up on the connector's class.
     */
    private static final String ALREADY_INSTRUMENTED_FOR_CUCUMBER = "alreadyInstrumentedForCucumber";
    private static final String REPORT_TEST_START = "reportTestStart";
    private static final String REPORT_TEST_END = "reportTestEnd";
    private static final String REPORT_SKIPPED_TEST = "reportSkippedTest";
    private static final String SHOULD_EXCLUDE_TEST = "shouldExcludeTest";
    private static final String IS_TEST_EXCLUDED = "isTestExcluded";

    @Setter
    private Object agentConnector;

    public boolean alreadyInstrumentedForCucumber() {
        return callWithReturnValue(ALREADY_INSTRUMENTED_FOR_CUCUMBER, false);
    }

    public void reportTestStart(String testId) {
        callWithParams(REPORT_TEST_START, testId);
    }

    public void reportTestEnd(String testId, Long duration, TestRunResult testResult) {
        // The result is sent as its enum name string, so the connector's method must take a String
        // in that position.
        callWithParams(REPORT_TEST_END, testId, duration, testResult.name());
    }

    public void reportTestEnd(String testId, Long duration, TestRunResult testResult, List<String> dependencies) {
        callWithParams(REPORT_TEST_END, testId, duration, testResult.name(), dependencies);
    }

    public void reportSkippedTest(String testId) {
        callWithParams(REPORT_SKIPPED_TEST, testId);
    }

    public boolean shouldExcludeTest(ITestNGMethod currentMethod, List<String> dependentTests) {
        // Sends the instance's runtime class name and the bare method name rather than a test id,
        // plus the dependent test ids supplied by the caller.
        return callWithReturnValue(SHOULD_EXCLUDE_TEST, false, TestNGMethodNameUtils.getInstanceClassName(currentMethod), currentMethod.getMethodName(), dependentTests);
    }

    public boolean isTestExcluded(String testId) {
        return callWithReturnValue(IS_TEST_EXCLUDED, false, testId);
    }

    private <T> T callWithReturnValue(String methodName, T defaultValue, Object...params) {
        if (agentConnector == null) {
            LOG.warn(String.format("Cannot call to '%s' for 'null' agentConnector", methodName));
            return defaultValue;
        }

        try {
            LOG.debug(String.format("Call to '%s', params: %s", methodName, Arrays.asList(params).toString()));
            // getDeclaredMethod finds only methods declared on the connector's own class whose
            // parameter types equal the arguments' runtime classes.
            Method method = agentConnector.getClass().getDeclaredMethod(methodName, buildParamsDefinition(params));
            return (T)method.invoke(agentConnector, params);
        } catch (Exception e) {
            LOG.error(String.format("Failed to delegate call to '%s', error:%s", methodName, e));
            return defaultValue;
        }

    }

    private void callWithParams(String methodName, Object...params) {
        if (agentConnector == null) {
            LOG.warn(String.format("Cannot call to '%s' for 'null' agentConnector", methodName));
            return;
        }

        try {
            LOG.debug(String.format("Call to '%s', params: %s", methodName, Arrays.asList(params).toString()));
            Method method = agentConnector.getClass().getDeclaredMethod(methodName, buildParamsDefinition(params));
            method.invoke(agentConnector, params);
        } catch (Exception e) {
            LOG.error(String.format("Failed to delegate call to '%s', error:%s, %n%s", methodName, e, toStringException(e)));
        }
    }

    private static String toStringException(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Maps each argument to its runtime class. For example, ("pkg.A.t", 120L, "PASSED") gives
     * (String, Long, String), and a list argument contributes its concrete class. With no
     * arguments it returns null, which the reflection lookup treats as an empty parameter list.
     */
    static Class<?>[] buildParamsDefinition(Object...params) {
        Class<?>[] paramTypes = null;
        if (params != null && params.length > 0) {
            paramTypes = new Class[params.length];

            for (int i=0; i < params.length; i++) {
                paramTypes[i] = params[i].getClass();
            }
        }

        return paramTypes;
    }
}
