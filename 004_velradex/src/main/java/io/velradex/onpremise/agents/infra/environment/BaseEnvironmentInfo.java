/*
 * Exposes agent id, machine name and process id through instance getters that each read a static
 * source, so subclasses inherit them as properties.
 */
package io.velradex.onpremise.agents.infra.environment;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;

public class BaseEnvironmentInfo {
	
	public String getAgentId() {
		return AgentId.getAgentId();
	}
	
	public String getMachineName() {
		return JvmEnvInfoCollector.getMachineName();
	}
	
	public long getProcessId() {
		return JvmProcessIdInfo.get();
	}
}
