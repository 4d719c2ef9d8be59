/*
 * Request body describing a test execution: app, build and branch copied from build session data,
 * plus lab id, test stage and an optional execution id. Unknown JSON properties are ignored on
 * reading, and Lombok generates the accessors.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class StartExecutionRequest {

    private String executionId;
    private String appName;
    private String buildName;
    private String branchName;
    private String labId;
    private String testStage;

    /**
     * Delegates the shared fields to the three-argument constructor first, then sets the execution
     * id, which that constructor leaves null.
     */
    public StartExecutionRequest(String executionId, BuildSessionData buildSessionData, String labId, String testStage) {
        this(buildSessionData, labId, testStage);
        this.executionId = executionId;
    }

    public StartExecutionRequest(BuildSessionData buildSessionData, String labId, String testStage) {
        this.appName = buildSessionData.getAppName();
        this.buildName = buildSessionData.getBuildName();
        this.branchName = buildSessionData.getBranchName();
        this.labId = labId;
        this.testStage = testStage;
    }

    /**
     * Replaces the Lombok-generated string form with a fixed bracketed layout.
     */
    @Override
    public String toString() {
        return String.format("StartExecutionDataRequest [executionId=%s, appName=%s, buildName=%s, branchName=%s, labId=%s, testStage=%s]",
                this.executionId, this.appName, this.buildName, this.branchName, this.labId, this.testStage);
    }

}
