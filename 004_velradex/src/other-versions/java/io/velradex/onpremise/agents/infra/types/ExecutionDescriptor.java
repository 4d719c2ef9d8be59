/*
 * Mutable record of a test execution, identified by build session, test stage and test group, that
 * moves through a status lifecycle from created to ended. Two comparison methods match descriptors
 * with or without their status. isPendingDelete and isExpired read status and timestampDelete so
 * callers can pick entries to remove.
 */
package io.velradex.onpremise.agents.infra.types;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds Test Execution description
 */
@Data
@NoArgsConstructor
public class ExecutionDescriptor {
	public enum Status {
		/**
		 * The state after execution descriptor is created
		 */
		created,
		
		pendingDelete,
		
		deleting,

		ended
	}
	
	private String executionId;
	private String buildSessionId;
	private String testStage;
	private String testGroupId;
	
	/**
	 * Starts as created under the no-args constructor; the five-argument constructor overwrites it
	 * with the given status.
	 */
	private Status status = Status.created;

	private Long timestamp;
	private Long timestampPendingDelete;
	private Long timestampDeleting;
	private Long timestampDelete;
	
	private Exception exception;

	public ExecutionDescriptor(String executionId, String buildSessionId, String testStage, Status status, String testGroupId) {
		super();
		this.executionId = executionId;
		this.buildSessionId = buildSessionId;
		this.testStage = testStage;
		this.status = status;
		this.testGroupId = testGroupId;
	}
		
	/**
	 * Compares buildSessionId, testStage, status and testGroupId
	 * @param other descriptor for comparision
	 * @return true if equal, false otherwise
	 */
	public boolean isStateEqual(ExecutionDescriptor other) {
		
		if (other == null) {
			return false;
		}

		if (other == this) {
			return true;
		}
		
		// This descriptor's buildSessionId and testStage must be non-null. Those two match
		// case-insensitively, while testGroupId uses Objects.equals, so two null group ids count
		// as equal.
		return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) &&
				this.testStage.equalsIgnoreCase(other.testStage) &&
				this.status == other.status &&
				Objects.equals(this.testGroupId, other.testGroupId);
		
	}
	
	/**
	 * Compares buildSessionId, testStage and testGroupId, ignoring status
	 * @param other execution descriptor for comparision
	 * @return true if equal, false otherwise
	 */
	public boolean isEquivalent(ExecutionDescriptor other) {
		
		if (other == null) {
			return false;
		}
		
		if (other == this) {
			return true;
		}
		
		return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) &&
				this.testStage.equalsIgnoreCase(other.testStage) &&
				Objects.equals(this.testGroupId, other.testGroupId);
	}
	
	public boolean isPendingDelete() {
		return this.status == Status.pendingDelete;
	}
	
	/**
	 * Only ended descriptors with timestampDelete set can expire, and the age must strictly exceed
	 * the delay: with timestampDelete 1000 and delay 5000, current 6000 gives an age of 5000,
	 * which is not expired, while 6001 is.
	 */
	public boolean isExpired(long currentTimestampMs, long expirationDelayMs) {
		return this.status == Status.ended &&
				this.timestampDelete != null &&
				(currentTimestampMs - this.timestampDelete) > expirationDelayMs;
	}
	
	@Override
	public String toString() {
		return String.format("executionId=%s, buildSessionId=%s, testStage=%s, status=%s, testGroupId=%s", 
				this.executionId, this.buildSessionId, this.testStage, this.status, this.testGroupId);
	}
	
}
