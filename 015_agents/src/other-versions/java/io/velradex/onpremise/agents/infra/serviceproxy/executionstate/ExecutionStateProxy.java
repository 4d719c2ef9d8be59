package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.dependencies.lombok.Data;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;

/**
 * Starts and ends anonymous or colored executions and queries them. The boolean results report
 * whether the call succeeded.
 */
public interface ExecutionStateProxy {

    boolean startAnonymousExecution(String customerId, BuildSessionData buildSessionData, String executionId);
    boolean startColoredExecution(String customerId, String colorName, BuildSessionData buildSessionData, String executionId);

    boolean endAnonymousExecution(BuildSessionData buildSessionData, String executionId);
    boolean endColoredExecution(String colorName, BuildSessionData buildSessionData, String executionId);

    ExecutionData getActiveExecution(String customerId);

    ExecutionData getExecution(String customerId, String executionId);

    /**
     * Response wrapper whose "execution" JSON property maps to executionData.
     */
    @Data
    class GetExecutionResponse
    {
        @JsonProperty("execution")
        ExecutionData executionData;
    }
}
