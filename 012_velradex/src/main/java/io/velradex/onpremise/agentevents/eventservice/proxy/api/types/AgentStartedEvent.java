/*
 * Wraps an AgentStartInfo payload as an AGENT_STARTED event, code 1001, the name it is registered
 * under in AgentEvent's subtype list.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class AgentStartedEvent extends AgentDataEvent<AgentStartInfo> {

    public AgentStartedEvent() {
        this(null);
    }

    public AgentStartedEvent(AgentStartInfo data) {
        super(AgentEventCode.AGENT_STARTED, data);
    }

    public AgentStartedEvent(AgentStartInfo data, long currentTimeMs) {
        super(AgentEventCode.AGENT_STARTED, data, currentTimeMs);
    }
}
