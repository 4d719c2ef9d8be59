package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

import java.util.HashMap;

/**
 * This class is an helper class so that users can parse test start/end 
 * without testListener
 */
public class TestRunInfo {
	
	/**
	 * The logger is registered under JUnit4WeavingHelper's class, so messages appear under that
	 * name.
	 */
	private static Logger LOG = LogFactory.getLogger(JUnit4WeavingHelper.class);
	
	/**
	 * A key exists only between start and finish, and its presence is what isStarted tests.
	 */
	private HashMap<String, TestResult> testRunData = new HashMap<>(); //Full qualified name to test result status 
	
	public synchronized void testStarted(String testFullName) {
		// A started test is assumed to pass until setTestResult overrides it.
		putTest(testFullName, TestResult.PASSED);
	}
	
	public synchronized TestResult testFinished(String testFullName) 
	{		
		if(isStarted(testFullName)) {
			// Removing the entry means a second finish for the same name is treated as not started
			// and returns FAILED.
			return testRunData.remove(testFullName);	
		}
		
		LOG.warn("Test '{}' finished, but it was not started", testFullName);
		return TestResult.FAILED; //default value
	}
	
	/**
	 * Synchronized, like the start and finish methods, so the check and the put are atomic with
	 * respect to those two methods.
	 */
	public synchronized void setTestResult(String testFullName, TestResult testResult) {
		if(isStarted(testFullName)) {
			putTest(testFullName, testResult);
		} else {
			LOG.warn("Test '{}' result cannot be set to {}, since the test was not started", testFullName, testResult.name());
		}
	}
	
	public boolean isStarted(String testFullName) {
		return testRunData.containsKey(testFullName);		
	}
	
	private void putTest(String testFullName, TestResult testResult) {
		testRunData.put(testFullName, testResult);		
	}
}
