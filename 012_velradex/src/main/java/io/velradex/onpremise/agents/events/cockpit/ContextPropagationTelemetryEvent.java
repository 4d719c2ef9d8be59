/*
 * Agent data event carrying context propagation telemetry, tagged with the
 * CONTEXT_PROPAGATION_TELEMETRY type and a millisecond timestamp; the private no-argument
 * constructor gives null data and time 0.
 */
package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentDataEvent;

public class ContextPropagationTelemetryEvent extends AgentDataEvent<ContextPropagationTelemetryInfo> {

    public ContextPropagationTelemetryEvent(ContextPropagationTelemetryInfo data, long currentTimeMs) {
        super(TestListenerEventTypes.CONTEXT_PROPAGATION_TELEMETRY, data, currentTimeMs);
    }

    private ContextPropagationTelemetryEvent() {
        this(null, 0L);
    }

}
