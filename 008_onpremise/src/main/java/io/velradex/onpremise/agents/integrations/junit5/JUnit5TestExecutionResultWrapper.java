/*
 * Reads a JUnit 5 execution result reflectively, since it arrives as an untyped object, and maps
 * its status name to the agent's TestResult: SUCCESSFUL gives PASSED, FAILED or ABORTED gives
 * FAILED, anything else gives SKIPPED.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

public class JUnit5TestExecutionResultWrapper {
	private Object description;

	public JUnit5TestExecutionResultWrapper(Object description) {
		this.description = description;
	}

	public Enum<?> getStatus() {
		Enum<?> defaultVal = null;
		// If the reflective call fails, the default null is returned and the given message is
		// logged.
		return ReflectionUtils.invokeInstanceMethodSafe(description, "getStatus", defaultVal,
				"Failed to get status. Returning '" + defaultVal + "'.");
	}
	
	public boolean isSuccessful()
	{
		Enum<?> status = getStatus();
		if ("SUCCESSFUL".equals(status.name()))		return true;
		return false;
	}
	
	public boolean isFailed()
	{
		Enum<?> status = getStatus();
		if ("FAILED".equals(status.name()))			return true;
		if ("ABORTED".equals(status.name()))		return true;
		
		return false;
	}

	public TestResult asTestResult()
	{
		TestResult testResult = TestResult.SKIPPED;
		if (isSuccessful())
		{
			testResult = TestResult.PASSED;
		}
		else if (isFailed())
		{
			testResult = TestResult.FAILED;
		}
		
		return testResult;
	}
	
}
