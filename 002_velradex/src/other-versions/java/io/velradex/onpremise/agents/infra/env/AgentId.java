/*
 * Holds a random UUID string, made once per JVM, as the agent id.
 */
package io.velradex.onpremise.agents.infra.env;

import java.util.UUID;

public enum AgentId {

	INSTANCE;
	private String agentId = UUID.randomUUID().toString();

	public static String getAgentId(){
		return INSTANCE.agentId;
	}
}
