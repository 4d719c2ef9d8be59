/*
 * Records one execution: its id, its build session, its test stage and a lifecycle status that
 * starts as created. isStateEqual compares state without looking at the execution id.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExecutionDescriptor {
	public enum Status { created, pendingDelete };
	
	private String executionId;
	private String buildSessionId;
	private String testStage;
	private Status status = Status.created;
	
	public ExecutionDescriptor(String executionId, String buildSessionId, String testStage, Status status) {
		super();
		this.executionId = executionId;
		this.buildSessionId = buildSessionId;
		this.testStage = testStage;
		this.status = status;
	}
	
	/**
	 * Checks build session and test stage ignoring case, and checks status by identity.
	 * executionId is skipped, so two executions with different ids can match. A null argument
	 * gives false.
	 */
	public boolean isStateEqual(ExecutionDescriptor other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		
		return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) && 
			   this.testStage.equalsIgnoreCase(other.testStage) &&
		       this.status == other.status;
	}
	
	public boolean isPendingDelete() {
		return this.status == Status.pendingDelete;
	}
	
	@Override
	public String toString() {
		return String.format("executionId=%s, buildSessionId=%s, testStage=%s, status=%s", executionId, buildSessionId, testStage, status);
	}
}
