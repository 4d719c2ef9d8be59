/*
 * Reaches into Cucumber v2 test-case events. TestCaseStartedWrapper follows the event's testCase
 * field to its pickleEvent. TestCaseFinishedWrapper extends it to also read the event's result
 * field through ResultWrapper. Each getter wraps the current field afresh, so nothing is cached.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

public class TestCaseEventsWrappers {

    public static class TestCaseWrapper extends AbstractObjectWrapper {
        private static final String PICLE_EVENT = "pickleEvent";

        public TestCaseWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public Object getPickleEvent() {
            return getObjectField(PICLE_EVENT);
        }

    }

    /**
     * Extending the started wrapper lets a finished event return its pickle event through the same
     * testCase field.
     */
    public static class TestCaseFinishedWrapper extends TestCaseStartedWrapper {
        private static Logger LOG = LogFactory.getLogger(TestCaseFinishedWrapper.class);
        private static final String RESULT = "result";

        public TestCaseFinishedWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        /**
         * Any exception while reading or mapping the result, such as a null status, is logged and
         * reported as FAILED, so this method never lets such an exception escape.
         */
        public TestResult getTestResult() {
            try {
                return createResultWrapper().getTestResult();
            } catch (Exception e) {
                LOG.warn("set test result 'failed' due to exception", e);
                return TestResult.FAILED;
            }
        }

        /**
         * Unlike getTestResult, this method lets exceptions reach the caller and returns a null
         * duration as it is.
         */
        public Long getTestDuration() {
            return createResultWrapper().getTestDuration();
        }


        private ResultWrapper createResultWrapper() {
            Object result = getObjectField(RESULT);
            return new ResultWrapper(result);
        }

    }

    public static class TestCaseStartedWrapper extends AbstractObjectWrapper {
        private static final String TEST_CASE = "testCase";

        public TestCaseStartedWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public Object getPickleEvent() {
            // This takes two hops: from the event's testCase field to that test case's pickleEvent
            // field.
            return new TestCaseWrapper(getObjectField(TEST_CASE)).getPickleEvent();
        }
    }


}
