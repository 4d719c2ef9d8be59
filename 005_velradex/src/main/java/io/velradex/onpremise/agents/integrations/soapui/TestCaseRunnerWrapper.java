/*
 * Reads a SoapUI test case runner through reflection and reduces it to the agent's duration and
 * result. The duration comes from getTimeTaken, with a fallback to 0 ms on a null runner or on any
 * reflection error. The result comes from the name of the object that getStatus returns, mapped by
 * resolveTestResult. FAILED is the fallback for null runners, unreadable statuses and unknown
 * names.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.model.testsuite.TestCaseRunner;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

/**
 * wraps and extracts needed data from TestRunner class object
 *
 */
public class TestCaseRunnerWrapper {

    private static final Logger LOG = LogFactory.getLogger(TestCaseRunnerWrapper.class);

    /**
     * Failure is the result for anything that cannot be read or mapped, so unknown outcomes are
     * never reported as passes.
     */
    private static final TestResult DEFAULT_TEST_RESULT = TestResult.FAILED;
    
    private static final String GET_TIME_TAKEN = "getTimeTaken";
    private static final String GET_STATUS = "getStatus";
    private static final String NAME = "name";
    
    private static final String FINISHED_STATUS = "FINISHED";
    private static final String FAILED_STATUS = "FAILED";
    private static final String CANCELED_STATUS = "CANCELED";

    private static final String UNRESOLVED_SOAPUI_STATUS_MESSAGE = "couldn't resolve SoapUI status from testCaseRunner, assuming null status.";

    private final TestCaseRunner wrappedObject;
  
    public TestCaseRunnerWrapper(TestCaseRunner wrappedObject) {
    	this.wrappedObject = wrappedObject;
    }

    public long getDuration() {
    	if (wrappedObject == null) {
            LOG.warn("testRunner is null, assuming {} ms duration.", 0L);
            return 0;
        }
        try {
            // The returned Object is cast to Long and unboxed, and a null or non-Long value throws
            // and is caught below, giving 0. For example, a value of 1520 is returned as 1520 ms.
            return (long) ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_TIME_TAKEN);
        } catch (Exception e) {
            LOG.warn("couldn't resolve duration from testCaseRunner, assuming duration {} ms.", 0L);
            return 0L;
        }
    }

    public TestResult getResult() {
    	 if (this.wrappedObject == null) {
             LOG.warn("testRunner is null, assuming '{}' test result.", DEFAULT_TEST_RESULT);
             return DEFAULT_TEST_RESULT;
         }
         return resolveTestResult(getSoapUIStatusName());
    }

    private String getSoapUIStatusName()  {
        if (wrappedObject == null) {
            LOG.warn(UNRESOLVED_SOAPUI_STATUS_MESSAGE);
            return null;
        }
        try {
            Object status = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_STATUS);
            
            // The status name is read by reflection and compared as text, so it must equal one of
            // the constants exactly.
            return (String)ReflectionUtils.invokeInstanceMethod(status, NAME);
            
        } catch (Exception e) {
            LOG.warn(UNRESOLVED_SOAPUI_STATUS_MESSAGE);
            return null;
        }
    }

    private TestResult resolveTestResult(String soapUIStatusName) {
        // Checked first because switching on a null String throws NullPointerException.
        if (soapUIStatusName == null) {
            LOG.warn("testRunner's status is null, assuming '{}' test result", DEFAULT_TEST_RESULT);
            return DEFAULT_TEST_RESULT;
        }

        // Matching is exact and case-sensitive, so a status named 'finished' falls to the default
        // branch and yields FAILED.
        switch (soapUIStatusName) {
            case FINISHED_STATUS:
                return TestResult.PASSED;
            case FAILED_STATUS:
                return TestResult.FAILED;
            case CANCELED_STATUS:  
                return TestResult.SKIPPED;
            default:
                //consider providing SUITE_FAILURE and TEST_FAILURE statuses as well.
                LOG.warn("the status is '{}', defaulting to testResult '{}'",
                                            soapUIStatusName, DEFAULT_TEST_RESULT);
                return DEFAULT_TEST_RESULT;
        }
    }
}
