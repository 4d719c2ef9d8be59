/*
 * Reads duration and outcome from a SoapUI TestCaseRunner reflectively and falls back to defaults
 * when that fails. getDuration calls getTimeTaken and otherwise returns the helper's zero
 * duration. getResult calls getStatus, then name on the returned object, and maps that name
 * through resolveTestResult. A null runner, an unreadable status or an unrecognised status name
 * each give FAILED.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.model.testsuite.TestCaseRunner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.TestFrameworkIntegrationHelper;
import io.velradex.onpremise.agents.integrations.infra.TestResult;

public class TestCaseRunnerWrapper {
	private static final Logger LOG = LogFactory.getLogger(TestCaseRunnerWrapper.class);
	
	/**
	 * Used for every result that cannot be determined, so an unclear run counts as a failure
	 * rather than a pass.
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
    	if(wrappedObject == null) {
    		LOG.warn("testRunner is null, assuming {} ms duration.", TestFrameworkIntegrationHelper.ZERO_TEST_DURATION);
    		return TestFrameworkIntegrationHelper.ZERO_TEST_DURATION;
    	}
    	
    	try {
    		// The cast expects getTimeTaken to return a boxed Long; a ClassCastException is caught
    		// below like any reflection failure.
    		return (Long)
    				ReflectionUtils.invokeInstanceMethod(this.wrappedObject, GET_TIME_TAKEN);
    	} catch (Exception e) {
    		LOG.warn("couldn't resolve duration from testCaseRunner, assuming duration {} ms.", TestFrameworkIntegrationHelper.ZERO_TEST_DURATION);
    		return TestFrameworkIntegrationHelper.ZERO_TEST_DURATION;
    	}
    }
    
    public TestResult getResult() {
    	if(wrappedObject == null) {
    		LOG.warn("testRunner is null, assuming '{}' test result.", DEFAULT_TEST_RESULT);
    		return DEFAULT_TEST_RESULT;
    	}
    	
    	return resolveTestResult(getSoapUIStatusName());
    }
    
    
    private String getSoapUIStatusName() {
    	if(wrappedObject == null) {
    		LOG.warn(UNRESOLVED_SOAPUI_STATUS_MESSAGE);
    		return null;
    	}
    	
    	try {
    		Object status = ReflectionUtils.invokeInstanceMethod(this.wrappedObject, GET_STATUS);
    		// The name is read reflectively from the status object. For example, 'FINISHED' is
    		// then mapped to PASSED by resolveTestResult.
    		return (String) ReflectionUtils.invokeInstanceMethod(status, NAME);
    	} 
    	catch (Exception e) {
    		LOG.warn(UNRESOLVED_SOAPUI_STATUS_MESSAGE);
    		return null;
    	}
    }
    
    /**
     * Maps the SoapUI runner status name to a test result; a missing or unknown
     * status falls back to DEFAULT_TEST_RESULT.
     */
    private TestResult resolveTestResult(String soapUIStatusName) {
    	
    	if(soapUIStatusName == null) {
    		LOG.warn("testRunner's status is null, assuming '{}' test result", DEFAULT_TEST_RESULT);
    		return DEFAULT_TEST_RESULT;
    	}
    	
    	switch(soapUIStatusName) {
	    	case FINISHED_STATUS: {
	    		return TestResult.PASSED;
	    	}
	    	case FAILED_STATUS: {
	    		return TestResult.FAILED;
	    	}
	    	case CANCELED_STATUS: {
	    		// A canceled run counts as skipped, not failed.
	    		return TestResult.SKIPPED;
	    	}
    	}
    	
    	// Any name outside the three cases, for example 'RUNNING', ends here and yields FAILED.
    	LOG.warn("the status is '{}', defaulting to testResult '{}'", soapUIStatusName, DEFAULT_TEST_RESULT);
    	return DEFAULT_TEST_RESULT;
    }
    
}
