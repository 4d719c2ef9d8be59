/*
 * Defines how the agent starts and ends test executions and looks them up by lab. Start and end
 * each come in two forms: an anonymous one without an execution id, and a colored one that names
 * an id. Each returns whether the server accepted the call. Lookups return execution data, except
 * the full-status form, which returns a resolution object.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import lombok.Data;

public interface ExecutionStateProxy {

    boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId);

    boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData,
                                  String optionalLabId, String testGroupId);

    boolean  endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId, String testGroupId);

    boolean  endColoredExecution(String executionId,BuildSessionData buildSessionData, String optionalLabId, String testGroupId);

    ExecutionData getActiveExecution(String labId);

    ExecutionData getExecution(String labId, String executionId);

    ExecutionResolution getExecutionWithFullStatus(String labId, String executionId);

    @Data
    class GetExecutionResponse {
        /**
         * Binds the JSON field named execution to executionData.
         */
        @JsonProperty("execution")
        ExecutionData executionData;
    }
}
