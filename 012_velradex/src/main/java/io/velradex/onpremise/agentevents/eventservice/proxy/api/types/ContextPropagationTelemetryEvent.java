/*
 * Wraps a ContextPropagationTelemetryInfo payload and a millisecond timestamp as an agent data
 * event tagged with the CONTEXT_PROPAGATION_TELEMETRY code.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class ContextPropagationTelemetryEvent extends AgentDataEvent<ContextPropagationTelemetryInfo> {

    public ContextPropagationTelemetryEvent(ContextPropagationTelemetryInfo data,
                                            long currentTimeMs)
    {
        super(AgentEventCode.CONTEXT_PROPAGATION_TELEMETRY, data, currentTimeMs);
    }

    private ContextPropagationTelemetryEvent() {
        this(null, 0);
    }
}
