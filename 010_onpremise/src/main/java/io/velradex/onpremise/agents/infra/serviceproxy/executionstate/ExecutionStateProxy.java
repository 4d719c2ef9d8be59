/*
 * Declares the calls for starting, ending and looking up test executions in a lab. The anonymous
 * variants carry no execution id, and the colored variants are keyed by one. Start and end calls
 * report success as a boolean, and lookups return ExecutionData.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import lombok.Data;

public interface ExecutionStateProxy {
	
	boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId);
	
	boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId);
	
	boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId, String testGroupId);
	
	boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId, String testGroupId);
	
	ExecutionData getActiveExecution(String labId);

	ExecutionData getExecution(String labId, String executionId);

	ExecutionData getExecutionWithFullStatus(String labId, String executionId);

	@Data
	class GetExecutionResponse{
		@JsonProperty("execution")
		ExecutionData executionData;
	}
}
