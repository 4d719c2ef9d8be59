package io.velradex.onpremise.agents.otel;

import lombok.Builder;
import lombok.Value;

/**
 * The OpenTelemetry instrumentation (scope) that created a span: its name and version.
 */
@Value
@Builder
public class InstrumentationInfo {

	String name;

	String version;
}
