/*
 * Pairs a boxed time value with a thread id string; both are set only by the constructor.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

public class HitTimeToThreadId {

	private Long time;
	private String threadId;
	public HitTimeToThreadId(Long time, String threadId) {
		this.time = time;
		this.threadId = threadId;
	}
	public String getThreadId() {
		return threadId;
	}
	public Long getTime() {
		return time;
	}
}
