/*
 * Carries the data of a start-execution request: a test execution id, the app, build and branch
 * names copied out of a BuildSessionData, plus lab, test stage, agent and test group ids. Lombok's
 * @Data supplies the accessors, and Jackson ignores unknown properties when reading it.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;

/**
 *
 * Represents a request for start-execution
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartExecutionRequest {

    private String executionId;
    private String appName;
    private String buildName;
    private String branchName;
    private String labId;
    private String testStage;
    private String agentId;
    private String testGroupId;

    /**
     * Delegates all build and lab fields to the other constructor, then adds the execution id.
     */
    public StartExecutionRequest(String executionId, BuildSessionData buildSessionData,
                                 String labId, String testStage, String agentId, String testGroupId) {

        this(buildSessionData, labId, testStage, agentId, testGroupId);
        this.executionId = executionId;
    }

    /**
     * Leaves executionId null. buildSessionData must be non-null, since its getters are called
     * here.
     */
    public StartExecutionRequest(BuildSessionData buildSessionData, String labId,
                                 String testStage, String agentId, String testGroupId) {
        this.appName = buildSessionData.getAppName();
        this.buildName = buildSessionData.getBuildName();
        this.branchName = buildSessionData.getBranchName();
        this.labId = labId;
        this.testStage = testStage;
        this.agentId = agentId;
        this.testGroupId = testGroupId;
    }


    @Override
    public String toString() {
        // The printed text lists every field except agentId, under the label
        // StartExecutionDataRequest.
        return String.format("StartExecutionDataRequest [executionId=%s, appName=%s, buildName=%s, branchName=%s, " +
                        "labId=%s, testStage=%s, testGroupId=%s]",
                executionId, appName, buildName, branchName, labId, testStage, testGroupId);
    }
}
