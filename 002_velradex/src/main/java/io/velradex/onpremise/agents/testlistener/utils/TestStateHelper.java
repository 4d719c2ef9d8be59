package io.velradex.onpremise.agents.testlistener.utils;

public final class TestStateHelper {

    private TestStateHelper() {
    }

    /**
     * Combines the execution id and the test name into a single test id ("executionId/testName").
     * The individual components can be retrieved from the test id using
     * splitTestIdToExecutionAndTestName
     */
    public static String combineExecutionIdAndTestName(String executionId, String testName) {
        // Without an execution id the result is "", whatever the test name; a null name becomes
        // "", giving "exec/".
        if (executionId == null || executionId.equals("")) return "";
        if (testName == null) testName = "";

        return executionId + '/' + testName;
    }

    public static TestExecutionData splitTestIdToExecutionAndTestName(String testId) {
        if (testId == null) testId = "";
        String executionId = null;
        // For "/" split returns an empty array, so the execution id stays null.
        String[] arr = testId.split("/");
        if (arr.length > 0) executionId = arr[0];
        // Everything after the first '/' is the name, so "e1/a/b" gives execution "e1" and name
        // "a/b".
        String testName = testId.indexOf('/') == -1 || executionId == null ? "" : testId.substring(executionId.length() + 1);

        // An empty or null execution id clears the name, which mirrors the combine method
        // returning "".
        if (executionId == null || executionId.equals("")) testName = "";

        TestExecutionData stateTrackerData = new TestExecutionData();
        stateTrackerData.setExecutionId(executionId);
        stateTrackerData.setTestName(testName);

        return stateTrackerData;
    }
}
