/*
 * Reads the outcome of a Cucumber v1 scenario through wrappers that reach members of the wrapped
 * objects by name. RuntimeWrapper takes the object in its scenarioResult field and passes it to
 * ScenarioImplWrapper. ScenarioImplWrapper turns the status string into a TestResult and sums the
 * step durations, reading each step through ResultWrapper. A new wrapper is built on every call,
 * so no state is kept between calls.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

import java.util.List;

public class ScenarioResultWrappers {

    public static class RuntimeWrapper extends AbstractObjectWrapper {
        private static final String SCENARIO_RESULT = "scenarioResult";


        public RuntimeWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public TestResult getTestResult() {
            // Each call builds a fresh ScenarioImplWrapper, so the scenario result field is read
            // once for the result and again for the duration.
            return new ScenarioImplWrapper(getScenarioResult()).getTestResult();
        }

        public long getTestDuration() {
            return new ScenarioImplWrapper(getScenarioResult()).getDuration();
        }

        protected Object getScenarioResult() {
            return getObjectField(SCENARIO_RESULT);
        }
    }

    public static class ScenarioImplWrapper extends AbstractObjectWrapper {
        private static final String GET_STATUS = "getStatus";
        private static final String STEP_RESULTS = "stepResults";

        private static final String PASSED = "passed";
        private static final String SKIPPED = "skipped";
        private static final String PENDING = "pending";
        private static final String UNDEFINED = "undefined";
        private static final String FAILED = "failed";



        public ScenarioImplWrapper(Object wrappedObject) {
            super(wrappedObject);
        }


        /**
         * The duration is the sum of every step's duration: steps of 120, 0 and 35 give 155. A
         * null step list gives 0, and so does an empty one.
         */
        public long getDuration() {
            long duration = 0;
            List<?> stepResults = getStepResults();
            if (stepResults != null) {
                for (Object stepRes : stepResults) {
                    // ResultWrapper replaces a null step duration with 0, so a step with no timing
                    // adds nothing instead of failing when the value is unboxed.
                    duration += new ResultWrapper(stepRes).getDuration();
                }
            }
            return duration;
        }

        public TestResult getTestResult() {
            String status = getStatus();
            // A null status would make this String switch throw NullPointerException. Only
            // "passed" and "skipped" keep their own meaning here.
            switch (status) {
                case PASSED:
                    return TestResult.PASSED;
                case SKIPPED:
                    return TestResult.SKIPPED;
                // Pending and undefined count as failures, and so does any status this switch does
                // not recognise.
                case FAILED:
                case PENDING:
                case UNDEFINED:
                    return TestResult.FAILED;
                default:
                    return TestResult.FAILED;
            }
        }

        protected String getStatus() {
            // The wrapped object's getStatus is invoked, and the cast expects it to return a
            // String.
            return (String) this.invokeObjectMethod(GET_STATUS, buildErrorMsg("status", "ScenarioImplWrapper"));
        }

        protected List<?> getStepResults() {
            return (List<?>) getObjectField(STEP_RESULTS);
        }
    }


    public static class ResultWrapper extends AbstractObjectWrapper {
        private static final String GET_DURATION = "getDuration";

        public ResultWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public Long getDuration() {
            // The cast expects a boxed Long, and a null return becomes 0 below.
            Long duration = (Long) invokeObjectMethod(GET_DURATION, buildErrorMsg("duration", "ResultWrapper"));
            if( duration == null) {
                duration = 0L;
            }
            return duration;
        }

    }

}
