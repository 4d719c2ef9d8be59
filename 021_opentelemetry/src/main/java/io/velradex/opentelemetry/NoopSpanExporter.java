/*
 * One shared instance, reachable only through getInstance because the constructor is private,
 * answers export, flush and shutdown with an already-completed successful result.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.Collection;

/**
 * The exporter of the 'none' exporter type: spans are dropped, every call succeeds.
 */
public final class NoopSpanExporter implements SpanExporter {
    private static final NoopSpanExporter INSTANCE = new NoopSpanExporter();

    private NoopSpanExporter() {
    }

    public static NoopSpanExporter getInstance() {
        return INSTANCE;
    }

    @Override
    public CompletableResultCode export(Collection<SpanData> spans) {
        // The spans are never read and the exporter keeps no state, so export keeps succeeding
        // even after shutdown.
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public CompletableResultCode flush() {
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public CompletableResultCode shutdown() {
        return CompletableResultCode.ofSuccess();
    }
}
