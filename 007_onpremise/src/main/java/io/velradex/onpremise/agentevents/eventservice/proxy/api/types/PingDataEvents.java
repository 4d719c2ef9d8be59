/*
 * Defines the ping event and the shutdown event, which share one PingData payload and differ only
 * in their event code. Constructors chain through the protected constructors that take a code, so
 * each event carries a fresh PingData. PingData samples free JVM memory when it is built and wraps
 * the lab id in a PingAgentInfo.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import io.velradex.onpremise.agents.infra.constants.Constants;

public class PingDataEvents {
	/**
	 * 
	 * Agent ping event carrying PingData.
	 *
	 */
	@EqualsAndHashCode(callSuper = true)
	@ToString
	public static class PingDataEvent extends AgentDataEvent< PingData > {
		public PingDataEvent(){
			this( AgentEventCode.AGENT_PING );
		}
		
		/**
		 * Calls this() first so the PingData exists before setLabId writes into it.
		 */
		public PingDataEvent(String labId) {
			this();
			this.data.setLabId(labId);
		}
		
		/**
		 * Lets subclasses such as AgentShutdownEvent reuse the PingData payload under their own
		 * code.
		 */
		protected PingDataEvent( AgentEventCode type ) {
			super(type, new PingData() );
		}

		public PingDataEvent(long currentTimeMs) {
			this( AgentEventCode.AGENT_PING, currentTimeMs );
		}

		/**
		 * multiComponentAgent: the agent reports for several modules, e.g. the build plugin.
		 */
		public PingDataEvent(String labId, boolean multiComponentAgent, long currentTimeMs) {
			this( AgentEventCode.AGENT_PING, labId, multiComponentAgent, currentTimeMs );
		}

		protected PingDataEvent( AgentEventCode type, long currentTimeMs ) {
			super(type, new PingData(), currentTimeMs );
		}

		/**
		 * Sets the code and time first, through the two-argument constructor, and only then fills
		 * the lab id and multi-component flag on the new PingData.
		 */
		protected PingDataEvent( AgentEventCode type, String labId, boolean multiComponentAgent, long currentTimeMs ) {
			this(type, currentTimeMs);
			this.data.setLabId(labId);
			this.data.setMultiComponentAgent(multiComponentAgent);
		}
	}
	
	/**
	 * 
	 * Agent shutdown event carrying PingData.
	 *
	 */
	public static class AgentShutdownEvent extends PingDataEvent {
		public AgentShutdownEvent(){
			super( AgentEventCode.AGENT_SHUTDOWN );
		}

		public AgentShutdownEvent(String labId, boolean multiComponentAgent, long currentTimeMs){
			super( AgentEventCode.AGENT_SHUTDOWN, labId, multiComponentAgent, currentTimeMs );
		}
	}

	
	/**
	 * Data type for PingDataEvent
	 *
	 */
	@Data
	public static class PingData {
	
		private PingAgentInfo agentInfo; 
		
		private long avgCpuLoad;
		
		private long freeRam_KB;

		private boolean multiComponentAgent;
		
		/**
		 * Free memory is read once, from the JVM heap, when the object is constructed and
		 * converted by Constants.toKBytes. The avgCpuLoad field stays 0 unless it is set later.
		 */
		public PingData(){
			Runtime runtime = Runtime.getRuntime();
			this.freeRam_KB = Constants.toKBytes(runtime.freeMemory()); 
		}
		
		/**
		 * Each call replaces agentInfo with a new PingAgentInfo; passing null still creates one,
		 * holding a null lab id.
		 */
		public void setLabId( String labId ) {
			this.agentInfo = new PingAgentInfo( labId );
		}
		
		/**
		 * Returns null when no lab id has ever been set, because agentInfo is then null.
		 */
		public String getLabId() {
			if( this.agentInfo != null ) {
				return this.agentInfo.getLabId();
			}
			
			return null;
		}
		
		@Override
		public String toString() {
			if( this.agentInfo != null ) {				
				return String.format("%s, avgCpuLoad=%s, freeRam_KB=%s)", this.agentInfo, this.avgCpuLoad, this.freeRam_KB);
			}
				
			return String.format("avgCpuLoad=%s, freeRam_KB=%s)", this.avgCpuLoad, this.freeRam_KB);
		}
	}

	/**
	 * Ping data agent info type used as part of PingData type.
	 *
	 */
	@Data
	@NoArgsConstructor
	public static class PingAgentInfo {
		private String labId;
		
		public PingAgentInfo( String labId ) {
			this.labId = labId;
		}
		
		@Override
		public String toString() {
			return String.format("agentInfo.labId=%s", this.labId );
		}
	}
	
	
}
