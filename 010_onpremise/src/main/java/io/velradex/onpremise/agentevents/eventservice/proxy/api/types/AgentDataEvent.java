/*
 * Base for events carrying a typed payload beside AgentEvent's type and timestamp; toString
 * appends the payload after the parent's attributes.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Getter;
import lombok.Setter;

public abstract class AgentDataEvent<T> extends AgentEvent
{
	@Getter @Setter 
	T data;
	
	protected AgentDataEvent(IAgentEventType type, T data)
	{
		super(type, System.currentTimeMillis());	
		this.data = data;
	}
	
	protected AgentDataEvent(IAgentEventType type, T data, long currentTimeMs)
	{
		super(type, currentTimeMs);
		this.data = data;
	}
	
	@Override
	public String toString()
	{
		return String.format("(%s, data=%s)", 
				 toStringAttrs(), data);
	}
}
