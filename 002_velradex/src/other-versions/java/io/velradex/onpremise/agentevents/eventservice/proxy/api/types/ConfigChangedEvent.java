/*
 * Defines the agent event that reports a configuration change: the constructor fixes the event
 * code to AGENT_CONFIG_CHANGED and stores an AgentConfigChanged payload, which flattens an
 * SLAgentConfiguration into a string-to-string map.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.EqualsAndHashCode;
import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.lombok.Setter;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import java.util.HashMap;
import java.util.Map;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true )
public class ConfigChangedEvent extends AgentEvent {

	
	private AgentConfigChanged data;
	
	
	/**
	 * The no-argument form leaves data null, so toString shows data='null'.
	 */
	public ConfigChangedEvent() {
		this( null );
	}

	
	
	public ConfigChangedEvent(AgentConfigChanged data) {
		super( AgentEventCode.AGENT_CONFIG_CHANGED );
		this.data = data;
	}



	@Override
	public String toString() {
		return String.format( "(%s, data='%s')", toStringAttrs(), data );
	}
	
	
	@Data
	public static class AgentConfigChanged {
		private Map<String, String> agentConfig = new HashMap<>();
		
		
		public AgentConfigChanged(SLAgentConfiguration agentConfiguration) {
			StringableConfiguration.PropConvertList propConverts = agentConfiguration.createPropConverters();
			// A null converter list gives an empty map rather than null, so agentConfig is never
			// null right after construction.
			if( propConverts != null ) {
				agentConfig = propConverts.asMap();
			} else {
				agentConfig = new HashMap<>();
			}
		}
		
	}
}
