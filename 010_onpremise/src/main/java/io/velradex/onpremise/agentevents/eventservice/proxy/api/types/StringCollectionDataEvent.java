/*
 * Event whose payload is a collection of strings; the type-only constructor starts from an empty
 * HashSet, so strings added later lose duplicates and order. Two nested subclasses fix its use:
 * one always carries INVALID_CONFIGURATION_AGENT_DISABLED, the other leaves the type to its
 * caller.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.Collection;
import java.util.HashSet;

public class StringCollectionDataEvent extends AgentDataEvent<Collection<String>>
{
	public StringCollectionDataEvent(AgentEventCode type)
	{
		super(type, new HashSet<String>());
	}
	
	public StringCollectionDataEvent(AgentEventCode type, Collection<String> data)
	{
		super(type, data);
	}

	public StringCollectionDataEvent(AgentEventCode type, Collection<String> data, long currentTimeMs) 
	{
		super(type, data, currentTimeMs);
	}

	public static class InvalidConfigurationAgentDisabledErrorEvent extends StringCollectionDataEvent
	{
		public InvalidConfigurationAgentDisabledErrorEvent()
		{
			// With no arguments the payload is an empty HashSet and the timestamp is the current
			// time.
			super(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, new HashSet<String>());
		}
		
		public InvalidConfigurationAgentDisabledErrorEvent(Collection<String> data)
		{
			super(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, data);
		}

		public InvalidConfigurationAgentDisabledErrorEvent(Collection<String> data, long currentTimeMs) 
		{
			super(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, data, currentTimeMs);
		}
	}
	
	public static class SomeExecutionsNotResolvedBeforeShutdownWarningEvent extends StringCollectionDataEvent
	{
		/**
		 * Registered in AgentEvent under 3008, yet the code it holds is whatever type the caller
		 * passes.
		 */
		public SomeExecutionsNotResolvedBeforeShutdownWarningEvent(AgentEventCode type, Collection<String> data, long currentTimeMs)
		{
			super(type, data, currentTimeMs);
		}
	}
}
