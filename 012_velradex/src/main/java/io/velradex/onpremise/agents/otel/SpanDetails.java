/*
 * Lombok value object grouping a span id, its instrumentation info and attributes.
 */
package io.velradex.onpremise.agents.otel;

import lombok.Builder;
import lombok.Value;

import java.util.Map;

@Value
@Builder(toBuilder = true)
public class SpanDetails {

	String spanId;

	InstrumentationInfo instrumentationInfo;

	Map<String, Object> attributesMap;

}
