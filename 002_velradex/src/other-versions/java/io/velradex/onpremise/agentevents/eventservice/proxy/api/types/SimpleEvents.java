package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * The class holds all the simple agent events, since these events share the same Agent event implementation there 
 * no reason to implement a separated class for each event.
 *
 */
public final class SimpleEvents {

	/**
	 * Only the nested event classes are meant to be used; creating the holder itself always fails.
	 */
	private SimpleEvents(){
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
	
	/**
	 * Each simple event differs only by the code passed to the base class and carries no payload.
	 */
	public static class CoveragePerformedEvent extends AgentEvent{
		
		public CoveragePerformedEvent(){
			super(AgentEventCode.COVERAGE_INSTRUMENTATION_PERFORMED);
		}
	}
	
	public static class AnonymousExecutionFoundEvent extends AgentEvent{
		
		public AnonymousExecutionFoundEvent(){
			super(AgentEventCode.ANONYMOUS_EXECUTION_FOUND);
		}
	}
	
	
	public static class AnonymousExecutionNotFoundEvent extends AgentEvent{
		
		public AnonymousExecutionNotFoundEvent(){
			super(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND);
		}
	}
	
	public static class AgentMutedEvent extends AgentEvent{
		
		public AgentMutedEvent(){
			super(AgentEventCode.AGENT_MUTED);
		}
	}
	
	public static class AgentUnmutedEvent extends AgentEvent{
		
		public AgentUnmutedEvent(){
			super(AgentEventCode.AGENT_UNMUTED);
		}
	}
}
