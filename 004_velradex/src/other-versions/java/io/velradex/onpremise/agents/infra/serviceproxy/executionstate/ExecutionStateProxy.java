/*
 * Declares the calls an agent uses to open and close test executions on the server and to look up
 * the active execution or a specific one for a lab. Executions are either anonymous or tied to a
 * caller-given execution id, and start and end calls report success as a boolean.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;

import lombok.Data;

public interface ExecutionStateProxy {

    boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String labId, String testGroupId);

    boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String labId, String testGroupId);

    boolean endAnonymousExecution(BuildSessionData buildSessionData, String labId, String testGroupId);

    boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String labId, String testGroupId);


    ExecutionData getActiveExecution(String labId);

    ExecutionData getExecution(String labId, String executionId);

    ExecutionResolution getExecutionWithFullStatus(String labId, String executionId);


    /**
     * Body of a get-execution reply, with the JSON field execution mapped onto executionData.
     */
    @Data
    class GetExecutionResponse {
        @JsonProperty("execution")
        ExecutionData executionData;
    }
}
