/*
 * Carries the body of a start-execution POST: the app, build and branch names copied from build
 * session data, plus the lab ID, the test stage and, for colored executions, an execution ID.
 * Lombok @Data supplies the accessors.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.lombok.Data;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartExecutionRequest {

    private String executionId;
    private String appName;
    private String buildName;
    private String branchName;
    private String labId;
    private String testStage;

    /**
     * Reuses the anonymous constructor and then sets the execution ID, so both forms copy the
     * session fields the same way.
     */
    public StartExecutionRequest(String executionId, BuildSessionData buildSessionData, String labId, String testStage) {
        this(buildSessionData, labId, testStage);
        this.executionId = executionId;
    }

    /**
     * Leaves executionId null. buildSessionData must not be null, since its getters are called on
     * it directly.
     */
    public StartExecutionRequest(BuildSessionData buildSessionData, String labId, String testStage) {
        this.appName = buildSessionData.getAppName();
        this.buildName = buildSessionData.getBuildName();
        this.branchName = buildSessionData.getBranchName();
        this.labId = labId;
        this.testStage = testStage;
    }

    @Override
    public String toString() {
        return String.format("StartExecutionDataRequest [executionId=%s, appName=%s, buildName=%s, branchName=%s, labId=%s, testStage=%s]",
                executionId, appName, buildName, branchName, labId, testStage);
    }

}
