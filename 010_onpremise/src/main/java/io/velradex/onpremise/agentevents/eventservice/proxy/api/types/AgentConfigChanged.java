/*
 * Builds the config-changed payload from the converters that the configuration creates, turned
 * into a name-to-value map.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * The agent's configuration as name to value, sent with the config-changed event.
 */
@Data
public class AgentConfigChanged {
	private Map<String, String> agentConfig = new HashMap<>();

	public AgentConfigChanged(SLAgentConfiguration agentConfiguration) {
		StringableConfiguration.PropConvertList propConverts = agentConfiguration.createPropConverters();
		// A configuration that creates no converters still yields an empty map, so the map is not
		// null after construction.
		if( propConverts != null ) {
			agentConfig = propConverts.asMap();
		} else {
			agentConfig = new HashMap<>();
		}
	}
}
