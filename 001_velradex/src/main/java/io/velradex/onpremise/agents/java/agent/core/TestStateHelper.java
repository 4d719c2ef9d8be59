/*
 * Builds and splits test identifiers of the form executionId/testName. A null or empty execution
 * id yields an empty identifier or an empty test name.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.java.agent.core.entities.TestExecutionData;

public final class TestStateHelper {


private TestStateHelper() {
		super();
	}

	public static String combineExecutionIdAndTestName(String executionId, String testName) {
		if (executionId == null || executionId.equals("")) {
			return "";
		}
		if (testName == null) {
			testName = "";
		}
		
		return executionId + '/' + testName;
	}

	public static TestExecutionData splitTestIdToExecutionAndTestName(String testId) {
		if (testId == null) {
			testId = "";
		}
		
		String executionId = null;
		String[] arr = testId.split("/");
		if (arr.length > 0) {
			executionId = arr[0];
		}
		
		// The test name is everything after the first slash, so "e1/a/b" gives "e1" and "a/b".
		// Input with no slash gives an empty name.
		String testName = testId.indexOf('/') == -1 ? "" : testId.substring(executionId.length() + 1);
		
		if (executionId == null || executionId.equals("")) {
			testName = "";	
		}
		
		TestExecutionData stateTrackerData = new TestExecutionData();
		stateTrackerData.setExecutionId(executionId);
		stateTrackerData.setTestName(testName);
		
		return stateTrackerData;
	
	}
}
