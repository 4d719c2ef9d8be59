/*
 * Declares how test executions are started, ended and looked up per lab. Anonymous calls carry no
 * execution ID and colored ones do, start and end calls report success as a boolean, and lookups
 * return execution data.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.dependencies.lombok.Data;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;

public interface ExecutionStateProxy {

    boolean startAnonymousExecution(String testStage, BuildSessionData buildData, String optionalLabId);

    boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildData, String optionalLabId);

    boolean endAnonymousExecution(BuildSessionData buildData, String optionalLabId);

    boolean endColoredExecution(String executionId, BuildSessionData sessionData, String optionalLabId);

    ExecutionData getActiveExecution(String labId);

    ExecutionData getExecution(String labId, String executionId);

    /**
     * Wraps the JSON body of a lookup reply, whose "execution" field is bound to executionData.
     */
    @Data
    class GetExecutionResponse {

        @JsonProperty("execution")
        ExecutionData executionData;
    }
}
