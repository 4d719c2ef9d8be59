/*
 * Builds one test span together with its baggage. The constructor collects start attributes from
 * the arguments and the caller's map, then puts the execution id and test name into the current
 * baggage, makes it current and keeps that scope. start opens the span under the given parent with
 * those attributes and makes it current too. end adds the result and end attributes, ends the
 * span, then closes the span scope and the baggage scope. Each instance expects the constructor,
 * start and end in that order, on one thread, so the scopes unwind properly.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Locale;
import java.util.Map;

class SlSpan {

    private static final Logger LOGGER = LogFactory.getLogger(SlSpan.class);

    private String testName;
    /**
     * Null until start runs, so end must not be called before start.
     */
    private Span span;
    private String spanId;
    private final AttributesBuilder startAttributesBuilder = Attributes.builder();
    private final AttributesBuilder endAttributesBuilder = Attributes.builder();

    private Scope scope;
    private Scope spanScope;

    public SlSpan(String executionId, String testName, String framework, String variantId,
                  Map<String, Object> attributes) {

        // withTestName must run here because start names the span after the testName field. The
        // framework string also goes to withFrameworkVersion, which derives the version from the
        // name, and the variant id is fixed by the caller.
        withExecutionId(executionId)
                .withTestName(testName)
                .withFramework(framework)
                .withFrameworkVersion(framework)
                .withVariantId(variantId)
                .withIsTest(true)
                .withStartAttributes(attributes);
        addBaggage(executionId, testName);
    }

    public void start(Tracer tracer, Context context){
        this.span = tracer
                .spanBuilder(testName)
                .setParent(context)
                .setAllAttributes(this.startAttributesBuilder.build())
                .startSpan();
        // The scope returned here is kept and closed in end, before the baggage scope.
        this.spanScope = this.span.makeCurrent();
        // Read once here so getSpanId still returns it after the span has ended.
        spanId = this.span.getSpanContext().getSpanId();
    }

    public void end(String result, Map<String, Object> attributes) {
        // Result and end attributes go into a separate builder and are set just before the span
        // ends, since attributes set on an ended span are not recorded.
        withResult(result).withEndAttributes(attributes);
        this.span.setAllAttributes(this.endAttributesBuilder.build());
        this.span.end();
        // Closing the span scope and then the baggage scope undoes both makeCurrent calls in
        // reverse, restoring the context that was current before the constructor ran.
        if (spanScope != null) {
            spanScope.close();
        }
        if (scope != null) {
            scope.close();
        }
    }

    public String getSpanId() {
        return spanId;
    }

    private SlSpan withExecutionId(String executionId) {
        this.startAttributesBuilder.put("sl.test.execution_id", executionId);
        return this;
    }

    private SlSpan withTestName(String testName) {
        this.testName = testName;
        this.startAttributesBuilder.put("sl.test.name", testName);
        return this;
    }

    private SlSpan withFramework(String framework) {
        this.startAttributesBuilder.put("sl.test.framework.name", framework);
        return this;
    }

    private SlSpan withFrameworkVersion(String framework) {
        this.startAttributesBuilder.put("sl.test.framework.version", getFrameworkVersion(framework));
        return this;
    }

    private SlSpan withResult(String result) {
        this.endAttributesBuilder.put("sl.test.result", result);
        return this;
    }

    private SlSpan withVariantId(String variantId) {
        this.startAttributesBuilder.put("sl.test.variant_id", variantId);
        return this;
    }

    private SlSpan withIsTest(boolean isTest) {
        this.startAttributesBuilder.put("sl.test.is", isTest);
        return this;
    }

    private SlSpan withAttribute(AttributesBuilder attributesBuilder, String key, Object value) {
        // A null value is stored as an empty string; null matches none of the checks below, so
        // nothing overwrites it. A value of any other type, such as a Short or a list, adds no
        // attribute.
        if (value == null) {
            attributesBuilder.put(key, "");
        }
        if (value instanceof Boolean) {
            attributesBuilder.put(key, (Boolean)value);
        } else if(value instanceof String) {
            attributesBuilder.put(key, (String) value);
        } else if(value instanceof Float) {
            attributesBuilder.put(key, (Float) value);
        } else if(value instanceof Double) {
            attributesBuilder.put(key, (Double) value);
        } else if(value instanceof Integer) {
            attributesBuilder.put(key, (Integer)value);
        } else if(value instanceof Long) {
            attributesBuilder.put(key, (Long)value);
        }
        return this;
    }

    private SlSpan withAttributes(AttributesBuilder attributesBuilder, Map<String, Object> attributes) {
        if (attributes != null) {
            // A null map adds nothing; each entry is converted by withAttribute.
            for (Map.Entry<String, Object> entry: attributes.entrySet()) {
                withAttribute(attributesBuilder, entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    private SlSpan withStartAttributes(Map<String, Object> attributes) {
        return withAttributes(startAttributesBuilder, attributes);
    }

    private SlSpan withEndAttributes(Map<String, Object> attributes) {
        return withAttributes(endAttributesBuilder, attributes);
    }

    /**
     * Matches "junit" in any case plus a digit: "JUnit4" gives "4.x", "junit-jupiter-5" gives
     * "5.x", "TestNG" gives "". framework must not be null.
     */
    static String getFrameworkVersion(String framework) {
        String frameworkVersion;
        if (framework.toLowerCase(Locale.ROOT).contains("junit") && framework.contains("4")) {
            frameworkVersion = "4.x";
        } else if (framework.toLowerCase(Locale.ROOT).contains("junit") && framework.contains("5")) {
            frameworkVersion = "5.x";
        } else {
            frameworkVersion = "";
        }
        return frameworkVersion;
    }

    /**
     * The returned scope is kept in the field and closed in end. The new baggage is layered over
     * whatever baggage is already current on the calling thread.
     */
    private synchronized void addBaggage(String executionId, String testName) {
        scope = Baggage.current().toBuilder()
                .put("x-sl-test-session-id", executionId)
                .put("x-sl-test-name", testName)
                .build()
                .makeCurrent();

        LOGGER.debug("added baggage: {}", Baggage.current());
    }
}
