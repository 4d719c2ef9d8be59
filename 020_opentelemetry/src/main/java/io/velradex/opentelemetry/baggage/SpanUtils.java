/*
 * Reads the test name and execution id from a span's string attributes, and turns a readable span
 * into a SpanDetails snapshot of its span id, attribute map and instrumentation scope. Span ids
 * always come from the span context, whether the span is passed in directly, found inside a
 * Context, or is an SDK readable span.
 */
package io.velradex.opentelemetry.baggage;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.InstrumentationInfo;
import io.velradex.onpremise.agents.otel.SpanDetails;
import lombok.experimental.UtilityClass;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

@UtilityClass
public class SpanUtils {

    public Optional<String> getValueFromReadableSpan(ReadableSpan span, String attributeKey) {
        // Only string-typed attributes match, because the typed key compares on type as well as
        // name. An attribute of the same name stored as, say, a long gives empty.
        return Optional.ofNullable(span.getAttribute(AttributeKey.stringKey(attributeKey)));
    }

    public Optional<String> getExecutionIdFromSpan(ReadWriteSpan span) {
        return getValueFromReadableSpan(span, "sl.test.execution_id");
    }

    public Optional<String> getTestNameFromSpan(ReadWriteSpan span) {
        return getValueFromReadableSpan(span, "sl.test.name");
    }

    public String getSpanIdFromContext(Context context) {
        // Span.fromContext returns an invalid span when the context holds none, so the result is
        // then the invalid span id rather than null.
        return getSpanIdFromSpan(Span.fromContext(context));
    }

    public String getSpanIdFromSpan(Span span) {
        return getSpanIdFromSpanContext(span.getSpanContext());
    }

    private String getSpanIdFromReadableSpan(ReadableSpan span) {
        return getSpanIdFromSpanContext(span.getSpanContext());
    }

    private String getSpanIdFromSpanContext(SpanContext spanContext) {
        // The API returns the id as a lowercase hex string.
        return spanContext.getSpanId();
    }

    public SpanDetails toSpanDetails(ReadableSpan readableSpan) {
        return SpanDetails.builder()
                .spanId(getSpanIdFromReadableSpan(readableSpan))
                .attributesMap(getSpanAttributesMap(readableSpan))
                .instrumentationInfo(getInstrumentationScopeInfo(readableSpan))
                .build();
    }

    private InstrumentationInfo getInstrumentationScopeInfo(ReadableSpan readableSpan) {
        InstrumentationScopeInfo instrumentationScopeInfo = readableSpan.getInstrumentationScopeInfo();

        // The scope version may be null when the instrumentation scope was created without one.
        return InstrumentationInfo.builder()
                .name(instrumentationScopeInfo.getName())
                .version(instrumentationScopeInfo.getVersion())
                .build();
    }

    private Map<String, Object> getSpanAttributesMap(ReadableSpan readableSpan) {
        // Keys become their names through toString, while values keep their typed objects, such as
        // Long or List. Two attributes that share a name but differ in type would produce the same
        // string key and make toMap throw IllegalStateException.
        return readableSpan.toSpanData().getAttributes().asMap().entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().toString(), Map.Entry::getValue));
    }

    @NotNull
    public TestId getTestIdFromSpan(ReadWriteSpan span) {
        // Never null; a missing attribute becomes an empty Optional inside the TestId.
        return new TestId(getTestNameFromSpan(span), getExecutionIdFromSpan(span));
    }
}
