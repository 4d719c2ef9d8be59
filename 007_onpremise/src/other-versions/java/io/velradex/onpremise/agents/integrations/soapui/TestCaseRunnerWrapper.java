/*
 * Reads a SoapUI TestCaseRunner's duration and outcome reflectively, by method name, and maps the
 * SoapUI status name onto TestResult. A null runner or any reflection failure gives a default with
 * a warning instead of an exception: 0 ms for duration and FAILED for the result.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.model.testsuite.TestCaseRunner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestResult;

/**
 * Works with
 * com.eviware.soapui.model.testsuite -> public interface TestCaseRunner
 */
public class TestCaseRunnerWrapper {

    private static final Logger LOG = LogFactory.getLogger(TestCaseRunnerWrapper.class);

    /**
     * Used for a null runner, an unreadable status, a null status name and any status name without
     * a mapping.
     */
    private static final TestResult DEFAULT_TEST_RESULT = TestResult.FAILED;

    private static final String GET_TIME_TAKEN = "getTimeTaken";
    private static final String GET_STATUS = "getStatus";

    private static final String NAME = "name"; // invoked reflectively on the status enum

    private static final String FINISHED_STATUS = "FINISHED";
    private static final String FAILED_STATUS = "FAILED";
    private static final String CANCELED_STATUS = "CANCELED";

    private static final String UNRESOLVED_SOAPUI_STATUS_MESSAGE =  "couldn't resolve SoapUI status from testCaseRunner, assuming null status.";

    private final TestCaseRunner wrappedObject;


    public TestCaseRunnerWrapper(TestCaseRunner wrappedObject) {
        this.wrappedObject = wrappedObject;
    }


    public long getDuration() {
        if (wrappedObject == null) {
            LOG.warn("testRunner is null, assuming {} ms duration.", 0L);
            return 0L;
        }

        try {
            // A non-Long return fails the cast and a null return fails the unboxing; both
            // exceptions land in the catch and yield 0.
            return (Long) ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_TIME_TAKEN);
        } catch (Exception e) {
            LOG.warn("couldn't resolve duration from testCaseRunner, assuming duration {} ms.", 0L);
            return 0L;
        }
    }

    public TestResult getResult() {
        if (wrappedObject == null) {
            LOG.warn("testRunner is null, assuming '{}' test result.", DEFAULT_TEST_RESULT);
            return DEFAULT_TEST_RESULT;
        }

        return resolveTestResult(getSoapUIStatusName());
    }


    private String getSoapUIStatusName() {
        if (wrappedObject == null) {
            LOG.warn(UNRESOLVED_SOAPUI_STATUS_MESSAGE);
            return null;
        }

        try {
            // getStatus returns an enum constant, and calling name() on it gives its constant name
            // for the switch below.
            Object status = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_STATUS);
            return (String) ReflectionUtils.invokeInstanceMethod(status, NAME);
        } catch (Exception e) {
            LOG.warn(UNRESOLVED_SOAPUI_STATUS_MESSAGE);
            return null;
        }
    }

    private TestResult resolveTestResult(String soapUIStatusName) {
        if (soapUIStatusName == null) {
            LOG.warn("testRunner's status is null, assuming '{}' test result", DEFAULT_TEST_RESULT);
            return DEFAULT_TEST_RESULT;
        }

        // FINISHED maps to PASSED, FAILED to FAILED and CANCELED to SKIPPED; any other name, e.g.
        // a status not listed here, falls to the default and counts as FAILED.
        switch (soapUIStatusName) {
            case FINISHED_STATUS:
                return TestResult.PASSED;

            case FAILED_STATUS:
                return TestResult.FAILED;

            case CANCELED_STATUS:
                return TestResult.SKIPPED;

            default:
                LOG.warn("the status is '{}', defaulting to testResult '{}'", soapUIStatusName, DEFAULT_TEST_RESULT);
                return DEFAULT_TEST_RESULT;
        }
    }
}
