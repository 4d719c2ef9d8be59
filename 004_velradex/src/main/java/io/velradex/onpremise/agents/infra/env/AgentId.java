/*
 * Holds one process-wide agent id, a random UUID string that is created when the enum loads and
 * replaced by regenerate.
 */
package io.velradex.onpremise.agents.infra.env;

import java.util.UUID;

public enum AgentId {
	INSTANCE;
	
	private String agentId;

	private AgentId() {
		this.agentId = generateId();
	}
	
	public static String getAgentId() {
		return INSTANCE.agentId;
	}
	
	public static void regenerate() {
		INSTANCE.agentId = generateId();
	}
	
	private static String generateId() {
		UUID locAgentId = UUID.randomUUID();
		return locAgentId.toString();
	}
}
