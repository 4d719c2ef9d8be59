/*
 * Defines the request value types that are handed to the agent events engine. A base request
 * copies the agent id, type and build session id from an AgentDescriptor. A generic subclass adds
 * one payload, and two specialisations fix that payload to either a message with an event code or
 * a new agent configuration. AgentStartRequest also keeps the descriptor itself, the config
 * properties and the tool info. Lombok generates the accessors, equals and hashCode, and callSuper
 * makes subclass equality include the base fields.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * Container for the request objects this module processes
 */
public class AgentInputRequests {
	
	@Data
	public static class AgentIdRequest {
		private String agentId;		
		private AgentType agentType;
		private String buildSessionId;
		
		/**
		 * The type and build session id are read from the descriptor once, here; a null descriptor
		 * throws a NullPointerException at this point.
		 */
		public AgentIdRequest(String agentId, AgentDescriptor agentDescriptor) {
			super();
			this.agentId = agentId;
			this.agentType = agentDescriptor.getAgentType();
			this.buildSessionId = agentDescriptor.getBuildSessionId();
		}
		
		@Override
		public String toString() {
			return String.format("agentId=%s, agentType=%s, buildSessionId=%s", 
					agentId, agentType, buildSessionId);
		}
	}
	
	@EqualsAndHashCode(callSuper=true)
	@Data
	public static class AgentIdDataRequest<D> extends AgentIdRequest {

		/**
		 * The payload can be of any type, and nothing here rejects null; toString wraps the base
		 * text, giving for example (agentId=a1, agentType=T, buildSessionId=b1, data=x).
		 */
		private D data;
		public AgentIdDataRequest(String agentId,
				AgentDescriptor agentDescriptor, D data) {

			super(agentId, agentDescriptor);			
			this.data = data;
		}
		
		@Override
		public String toString() {
			return String.format("(%s, data=%s)", super.toString(), data);
		}
	}
	
	@EqualsAndHashCode(callSuper=true)
	@Data
	public static class AgentMessageRequest extends AgentIdDataRequest<AgentMessage>{

		public AgentMessageRequest(String agentId,
				AgentDescriptor agentDescriptor, 
				AgentEventCode eventCode, String msg) {
			
			// The AgentMessage payload is built here from the event code and text, so callers pass
			// only these two values.
			super(agentId, agentDescriptor, 
					new AgentMessage(eventCode, msg));
		}
	}
	
	@EqualsAndHashCode(callSuper=true)
	@Data
	public static class AgentConfigChangeRequest extends AgentIdDataRequest<SLAgentConfiguration>{

		public AgentConfigChangeRequest(String agentId,
				AgentDescriptor agentDescriptor, 
				SLAgentConfiguration agentConfiguration) {
			
			super(agentId, agentDescriptor,  agentConfiguration);
		}
	}
	
	
	@AllArgsConstructor
	@Data
	public static class AgentMessage {
		private AgentEventCode eventCode;
		private String msg;
		
		@Override
		public String toString() {
			return String.format("(msg='%s', code=%s)", msg, eventCode);
		}
	}

	@EqualsAndHashCode(callSuper=true)
	@Data
	public static class AgentStartRequest extends AgentIdRequest {

		/**
		 * The whole descriptor is kept next to the copied fields so that builders can read further
		 * details from it, such as the agent version, app name, module name and lab id.
		 */
		private AgentDescriptor agentDescriptor;		
		private Map<String, String> configProperties;
		private AgentStartInfo.ToolInfo toolInfo;

		public AgentStartRequest(String agentId,
				AgentDescriptor agentDescriptor,
				Map<String, String> configProperties,
				AgentStartInfo.ToolInfo toolInfo) {

			super(agentId, agentDescriptor);

			this.agentDescriptor = agentDescriptor;
			this.configProperties = configProperties;
			this.toolInfo = toolInfo;
		}

		/**
		 * Unlike the other toString overrides, this one leaves out the base text with agentId,
		 * agentType and buildSessionId.
		 */
		@Override
		public String toString() {
			return String.format("AgentStartRequest [agentDescriptor=%s, configProperties=%s, toolInfo=%s]",
								 agentDescriptor, configProperties, toolInfo);
		}
	}

}
