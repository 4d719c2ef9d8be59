/*
 * Collects eight execution fields through chained setters that each return the same builder, then
 * copies them into a new ExecutionData. Each call to build creates a fresh object from the current
 * field values, so one builder can produce several.
 */
package io.velradex.onpremise.agents.infra.types;

public class ExecutionDataBuilder {

    private String executionId;
    private String buildSessionId;
    private String testStage;
    private String testGroupId;
    private ExecutionDescriptor.Status status;
    private String appName;
    private String branchName;
    private String buildName;

    public ExecutionDataBuilder executionId(String executionId) {
        this.executionId = executionId;
        return this;
    }

    public ExecutionDataBuilder buildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
        return this;
    }

    public ExecutionDataBuilder testStage(String testStage) {
        this.testStage = testStage;
        return this;
    }

    public ExecutionDataBuilder testGroupId(String testGroupId) {
        this.testGroupId = testGroupId;
        return this;
    }

    public ExecutionDataBuilder status(ExecutionDescriptor.Status status) {
        this.status = status;
        return this;
    }

    public ExecutionDataBuilder appName(String appName) {
        this.appName = appName;
        return this;
    }

    public ExecutionDataBuilder branchName(String branchName) {
        this.branchName = branchName;
        return this;
    }

    public ExecutionDataBuilder buildName(String buildName) {
        this.buildName = buildName;
        return this;
    }

    /**
     * Fields never set are copied as null, except status, which is treated differently below.
     */
    public ExecutionData build() {
        ExecutionData executionData = new ExecutionData();
        executionData.setExecutionId(executionId);
        executionData.setBuildSessionId(buildSessionId);
        executionData.setTestStage(testStage);
        executionData.setTestGroupId(testGroupId);
        // A null status keeps whatever value the ExecutionData no-arg constructor left, instead of
        // overwriting it with null.
        executionData.setStatus(status != null ? status : executionData.getStatus());
        executionData.setBuildName(buildName);
        executionData.setAppName(appName);
        executionData.setBranchName(branchName);
        return executionData;
    }

    /**
     * Starts each build with all eight fields null.
     */
    public static ExecutionDataBuilder builder() {
        return new ExecutionDataBuilder();
    }
}
