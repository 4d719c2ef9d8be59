/*
 * Hooks into the SDK span lifecycle and reports only top-level spans to SpanTracker. On start, it
 * builds a TestId from the parent context's baggage or from the span's attributes, together with a
 * SpanDetails snapshot. On end, it passes a fresh snapshot of the same span. The two constructor
 * flags decide whether the SDK calls onStart and onEnd at all.
 */
package io.velradex.opentelemetry.baggage;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;
import io.velradex.onpremise.agents.otel.SpanDetails;

public class TopLevelSpanProcessor implements SpanProcessor {
    private static final Logger LOGGER = LogFactory.getLogger(TopLevelSpanProcessor.class);

    private final boolean startRequired;
    private final boolean endRequired;

    public TopLevelSpanProcessor(boolean startRequired, boolean endRequired) {
        this.startRequired = startRequired;
        this.endRequired = endRequired;
    }

    @Override
    public void onStart(@NotNull Context parentContext, @NotNull ReadWriteSpan span) {
        if (isTopLevelSpan(span)) {
            onTopLevelSpanStart(parentContext, span);
        }
    }

    @Override
    public void onEnd(@NotNull ReadableSpan span) {
        if (isTopLevelSpan(span)) {
            onTopLevelSpanEnd(span);
        }
    }

    @Override
    public boolean isEndRequired() {
        return endRequired;
    }

    @Override
    public boolean isStartRequired() {
        return startRequired;
    }

    public static boolean isTopLevelSpan(ReadableSpan span) {
        SpanContext parentSpanContext = span.getParentSpanContext();
        // A span is top level when it has no valid parent, as with a root span, or when its parent
        // came from another process. A local child span returns false. For example, a server span
        // created from an incoming traceparent header has a remote parent, so it counts as top
        // level.
        return !parentSpanContext.isValid() || parentSpanContext.isRemote();
    }

    public void onTopLevelSpanStart(Context parentContext, ReadWriteSpan span) {
        // Baggage is read from the parent context the SDK passes in, which holds any baggage
        // propagated into this request.
        Baggage baggage = Baggage.fromContext(parentContext);
        TestId testId = BaggageUtils.getTestIdFromBaggageOrSpan(baggage, span);
        // Only attributes set at span creation are present at this point; attributes added later
        // appear only in the end snapshot.
        SpanDetails spanDetails = SpanUtils.toSpanDetails(span);
        LOGGER.debug("extracted from baggage testId '{}' spanDetailsMap: {}", testId, spanDetails);
        SpanTracker.startSpan(testId, spanDetails);
    }

    private void onTopLevelSpanEnd(ReadableSpan span) {
        SpanDetails spanDetails = SpanUtils.toSpanDetails(span);
        SpanTracker.endSpan(spanDetails);
    }
}
