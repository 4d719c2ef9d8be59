/*
 * Holds a test name and an execution id. Lombok's @Data adds equals, hashCode and a constructor.
 * The hand-written toString and accessors take the place of the ones Lombok would otherwise
 * generate.
 */
package io.velradex.onpremise.agents.testlistener.utils;

import lombok.Data;

@Data
public class TestExecutionData {
    private String testName;
    private String executionId;

    /**
     * For test "t" in execution "e", this prints four lines: "TestExecutionData {", a tab followed
     * by "testName:t, ", a tab followed by "executionId:e", and "}".
     */
    @Override
    public String toString() {
        return "TestExecutionData {\n" +
                "\ttestName:" + testName + ", \n" +
                "\texecutionId:" + executionId + "\n"+
                '}';
    }

    public String getTestName() {
        return testName;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }
}
