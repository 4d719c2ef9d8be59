package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the agent events controller to send a ping now, outside the regular interval.
 */
public class SendPingRequestEvent implements AgentInternalEvent {
}
