/*
 * Turns test start and end events into OpenTelemetry spans, one per test name. Both events get the
 * span through getTestSpan, which lazily starts a root span, makes it current and caches it with
 * its scope in two concurrent maps keyed by test name. The end event records the result, then
 * closes the scope, ends the span and removes both entries.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;
import io.velradex.onpremise.agents.otel.IOtelTestHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OtelTestHandler implements IOtelTestHandler {
    public static final String SL_TEST_LISTENER_TRACER = "sl-test-listener";
    private Map<String, SlSpan> spanMap = new ConcurrentHashMap<>();
    private Map<String, Scope> scopeMap = new ConcurrentHashMap<>();

    private Tracer getTracer() {
        return GlobalOpenTelemetry.getTracer(SL_TEST_LISTENER_TRACER);
    }

    /**
     * A span is created on first lookup, so an end event with no earlier start still produces a
     * span. If two threads race, putIfAbsent keeps the first stored scope and span, and the losing
     * thread closes its own scope.
     */
    private SlSpan getTestSpan(String testName) {
        if (spanMap.containsKey(testName)) {
            return spanMap.get(testName);
        }
        Tracer tracer = getTracer();
        Span testSpan =
                tracer.spanBuilder(testName)
                        .setParent(Context.root())
                        .startSpan();
        Scope scope = testSpan.makeCurrent();
        if (scopeMap.putIfAbsent(testName, scope) != null) {
            scope.close();
        }
        SlSpan slSpan = new SlSpan(testSpan);
        spanMap.putIfAbsent(testName, slSpan);
        return spanMap.get(testName);
    }

    private void endTestSpan(String testName) {
        SlSpan slSpan = getTestSpan(testName);
        Scope scope = scopeMap.remove(testName);
        if (scope != null) {
            scope.close();
        }
        slSpan.getSpan().end();
        spanMap.remove(testName);
    }

    @Override
    public void pushTestStartEvent (String executionId, String testName, String framework, Map<String, Object> attributes){
        SlSpan slSpan = getTestSpan(testName);
        slSpan.setTestName(testName)
                .setFramework(framework)
                .setFrameworkVersion(framework)
                .setVariantId("");
        slSpan.addAttributes(attributes);
    }


    @Override
    public void pushTestEndEvent (String executionId, String testName, String testResult, long duration, Map<String, Object> attributes) {
        SlSpan testSpan = getTestSpan(testName);
        testSpan.setTestName(testName)
                .setResult(testResult);
        endTestSpan(testName);
    }


}
