/*
 * Immutable outcome of resolving an execution, pairing a status with execution data. The private
 * constructor leaves the two factories as the only way to build one.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access=AccessLevel.PRIVATE)
public class ExecutionResolution {
	public static enum ExecutionResolutionStatus {
		SUCCESS,
		FAILURE
	}
	
	ExecutionData executionData;
	ExecutionResolutionStatus status;
	
	public static ExecutionResolution ofSuccess(ExecutionData executionData) {
		return new ExecutionResolution(executionData, ExecutionResolutionStatus.SUCCESS);
	}
	
	/**
	 * A failure carries no data, so getExecutionData() returns null here.
	 */
	public static ExecutionResolution ofFailure() {
		return new ExecutionResolution(null, ExecutionResolutionStatus.FAILURE);
	}
}
