/*
 * Turns test start and end events into OpenTelemetry spans, one per test name. A start event
 * builds and starts an SlSpan with no parent and keeps it in a concurrent map keyed by test name.
 * The matching end event removes that entry and ends the span with the result, so start and end
 * must use the same test name.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.otel.IOtelTestHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OtelTestHandler implements IOtelTestHandler {

    private static final Logger LOGGER = LogFactory.getLogger(OtelTestHandler.class);

    public static final String SL_TEST_LISTENER_TRACER = "sl-test-listener";
    /**
     * Keyed by test name alone, so two tests running at once under the same name share one entry.
     */
    private final Map<String, SlSpan> spanMap = new ConcurrentHashMap<>();

    private final Tracer tracer;

    private Scope scope;

    public OtelTestHandler() {
        this.tracer = GlobalOpenTelemetry.getTracer(SL_TEST_LISTENER_TRACER);
    }

    OtelTestHandler(Tracer tracer) {
        this.tracer = tracer;
    }

    @Override
    public String pushTestStartEvent(String executionId, String testName, String framework, Map<String, Object> attributes){
        SlSpan slSpan = new SlSpan(executionId, testName, framework, "", attributes);
        slSpan.start(tracer, Context.root());
        // putIfAbsent keeps an existing entry: if the name is already present, the new span still
        // starts and its id is returned, but the later end event ends the earlier span.
        spanMap.putIfAbsent(testName, slSpan);
        return slSpan.getSpanId();
    }

    @Override
    public void pushTestEndEvent(String executionId, String testName, String result, long duration,
                                 Map<String, Object> attributes){
        // An end event for an unknown or already ended name finds nothing here and does nothing.
        SlSpan testSpan = spanMap.remove(testName);
        if (testSpan != null) {
            testSpan.end(result, attributes);
        }
    }

    int getSpanMapSize() {
        return spanMap.size();
    }

}
