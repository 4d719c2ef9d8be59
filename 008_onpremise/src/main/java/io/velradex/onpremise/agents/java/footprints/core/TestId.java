package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Generated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Optional;

/**
 * <p> The purpose of this class is to append text to test name.</p>
 * It can be used to add and strip execution id from test name.
 */
public class TestId {
    private String testName;
    private String executionId;

    public TestId(String testName, String executionId) {
        this.testName = testName;
        this.executionId = executionId;
    }

    /** From values read off OpenTelemetry baggage or span attributes, which may be absent. */
    public TestId(Optional<String> testName, Optional<String> executionId) {
        this(testName.orElse(null), executionId.orElse(null));
    }


    public static String combineExecutionIdAndTestName(String executionId, String testName) {
        if (StringUtils.isNullOrEmpty(executionId)){
            return "";
        }

        if (testName == null) {
            testName = "";
        }
        return executionId + '/' + testName;
    }

    public static TestId parseToTestId(String testId) {

        if (testId == null) {
            testId = "";
        }

        String executionId = null;
        String[] arr = testId.split("/");
        if (arr.length > 0){
            executionId = arr[0];
        }

        String testName = (testId.indexOf('/') == -1) ? "" : testId.substring(executionId.length() + 1);

        // without an execution id the test name is dropped
        if (StringUtils.isNullOrEmpty(executionId)) {
            testName = "";
        }

        return new TestId(testName, executionId);
    }

    /**
     * A test id without an execution id stands for no test (see combineExecutionIdAndTestName).
     */
    public boolean isEmpty() {
        return StringUtils.isNullOrEmpty(executionId);
    }

    @Generated
    public String getTestName() {
        return testName;
    }

    @Generated
    public String getExecutionId() {
        return executionId;
    }

    @Generated
    public void setTestName(String testName) {
        this.testName = testName;
    }

    @Generated
    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TestId)) {
            return false;
        }
        TestId other = (TestId) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisTestName = getTestName();
        Object otherTestName = other.getTestName();
        if (thisTestName == null ? otherTestName != null : !thisTestName.equals(otherTestName)) {
            return false;
        }
        Object thisExecutionId = getExecutionId();
        Object otherExecutionId = other.getExecutionId();
        if (thisExecutionId == null ? otherExecutionId != null : !thisExecutionId.equals(otherExecutionId)) {
            return false;
        }
        return true;
    }

    @Generated
    protected boolean canEqual(Object other) {
        return other instanceof TestId;
    }

    @Override
    @Generated
    public int hashCode() {
        int result = 1;
        Object testNameValue = getTestName();
        result = result * 59 + (testNameValue == null ? 43 : testNameValue.hashCode());
        Object executionIdValue = getExecutionId();
        result = result * 59 + (executionIdValue == null ? 43 : executionIdValue.hashCode());
        return result;
    }

    @Override
    @Generated
    public String toString() {
        return "TestId(testName=" + getTestName() + ", executionId=" + getExecutionId() + ")";
    }

    @Generated
    public TestId() {
    }
}
