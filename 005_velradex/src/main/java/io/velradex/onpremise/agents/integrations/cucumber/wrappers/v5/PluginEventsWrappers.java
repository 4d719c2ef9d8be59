/*
 * Reads Cucumber 5+ plugin events by reflection: the test case of a started or finished event, the
 * status and duration of a finished event's result, and the URI, name and line of a test case. A
 * finished event's result feeds two wrappers. The status goes through the Cucumber 2 ResultWrapper
 * and the duration through the local one, and each path calls getResult again.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

/**
 * Wrappers that read the plugin events of Cucumber 5 and later (io.cucumber.plugin.event) by
 * member name.
 */
public class PluginEventsWrappers {

    /**
     * Shared by both event wrappers, because started and finished events expose their test case
     * under the same method name.
     */
    private static final String GET_TEST_CASE = "getTestCase";

    public static class PluginTestCaseStartedEventWrapper extends AbstractObjectWrapper {
        public PluginTestCaseStartedEventWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public Object getTestCase() {
            // The test case is returned unwrapped; PluginTestCaseWrapper reads its URI, name and
            // line.
            return invokeObjectMethod(GET_TEST_CASE, buildErrorMsg("testCase", "TestCaseStarted"));
        }
    }

    public static class PluginTestCaseFinishedEventWrapper extends AbstractObjectWrapper {
        private static final String GET_RESULT = "getResult";

        public PluginTestCaseFinishedEventWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public Object getTestCase() {
            return invokeObjectMethod(GET_TEST_CASE, buildErrorMsg("testCase", "TestCaseFinished"));
        }

        /** The status is an enum read by its constant's name, as in Cucumber 2 to 4. */
        public TestResult getTestResult() {
            // Fully qualified because the local ResultWrapper has the same simple name and would
            // otherwise be picked.
            return new io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.ResultWrapper(getResult()).getTestResult();
        }

        public long getTestDuration() {
            return new ResultWrapper(getResult()).getDurationMillis();
        }

        private Object getResult() {
            return invokeObjectMethod(GET_RESULT, buildErrorMsg("result", "TestCaseFinished"));
        }
    }

    public static class PluginTestCaseWrapper extends AbstractObjectWrapper {
        private static final String GET_URI = "getUri";
        private static final String GET_NAME = "getName";
        private static final String GET_LINE = "getLine";

        public PluginTestCaseWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public String getFeatureUri() {
            Object uri = invokeObjectMethod(GET_URI, buildErrorMsg("uri", "TestCase"));
            // The URI is an object whose toString gives the text; a null result stays null.
            return uri == null ? null : uri.toString();
        }

        public String getScenarioName() {
            return (String) invokeObjectMethod(GET_NAME, buildErrorMsg("name", "TestCase"));
        }

        public int getLine() {
            Integer line = (Integer) invokeObjectMethod(GET_LINE, buildErrorMsg("line", "TestCase"));
            // A missing or failed line gives -1 rather than unboxing null.
            return line == null ? UNDEFINED_LOCATION : line;
        }
    }

    static class ResultWrapper extends AbstractObjectWrapper {
        private static final String GET_DURATION = "getDuration";
        private static final String TO_MILLIS = "toMillis";

        ResultWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        /** The java.time.Duration of the result in milliseconds; 0 when the result holds none. */
        long getDurationMillis() {
            Object duration = invokeObjectMethod(GET_DURATION, buildErrorMsg("duration", "Result"));
            if (duration == null) {
                return 0L;
            }
            // The Duration is wrapped in a second ResultWrapper only to reuse the protected
            // reflective call, and its toMillis truncates. For example, 2.0045 seconds gives 2004.
            return (Long) new ResultWrapper(duration).invokeObjectMethod(TO_MILLIS, buildErrorMsg("millis", "Duration"));
        }
    }
}
