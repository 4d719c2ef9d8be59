package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the agent events controller to send the queued cockpit events now.
 */
public class SendCockpitEventsRequestEvent implements AgentInternalEvent {
}
