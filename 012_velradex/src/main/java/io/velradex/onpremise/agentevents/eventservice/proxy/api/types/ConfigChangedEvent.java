/*
 * Carries an AgentConfigChanged payload as an AGENT_CONFIG_CHANGED event, code 1004; the
 * no-argument constructor leaves data null for deserialization.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class ConfigChangedEvent extends AgentDataEvent<AgentConfigChanged> {

    public ConfigChangedEvent() {
        this(null);
    }

    public ConfigChangedEvent(AgentConfigChanged data) {
        super(AgentEventCode.AGENT_CONFIG_CHANGED, data);
    }

    public ConfigChangedEvent(AgentConfigChanged data, long currentTimeMs) {
        super(AgentEventCode.AGENT_CONFIG_CHANGED, data, currentTimeMs);
    }
}
