package io.velradex.onpremise.agents.otel;

/**
 * Whether the agent starts OpenTelemetry, and whether it loads its embedded OpenTelemetry agent
 * (null: as enabled says).
 */
public interface IOtelConfiguration {

    /**
     * A Boolean rather than a boolean, so null can be told apart from an explicit false.
     */
    Boolean getEnabled();

    Boolean getLoadEmbeddedAgent();
}
