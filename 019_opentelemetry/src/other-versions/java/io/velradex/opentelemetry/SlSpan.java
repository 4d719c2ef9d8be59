/*
 * Wraps a span and writes test metadata onto it as sl.test.* attributes through chainable setters;
 * the constructor marks the span as a test span. addAttributes copies a caller's attribute map,
 * keeping booleans, strings and numbers.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.api.trace.Span;

import java.util.Locale;
import java.util.Map;

class SlSpan {
    private Span span;

    public SlSpan(Span span) {
        this.span = span;
        span.setAttribute("sl.test.is",true);
    }

    public Span getSpan(){return span;}

    public SlSpan setTestName(String testName) {
        this.span.setAttribute("sl.test.name", testName);
        return this;
    }

    public SlSpan setFramework(String framework) {
        this.span.setAttribute("sl.test.framework.name", framework);
        return this;
    }

    public SlSpan setFrameworkVersion(String framework) {
        // Only names containing junit in any case get a version: junit4 gives 4.x and junit5 gives
        // 5.x. A name containing both digits gets 4.x because that check runs first, and anything
        // else stores an empty string.
        if (framework.toLowerCase(Locale.ROOT).contains("junit") && framework.contains("4")) {
            this.span.setAttribute("sl.test.framework.version", "4.x");
        } else if (framework.toLowerCase(Locale.ROOT).contains("junit") && framework.contains("5")) {
            this.span.setAttribute("sl.test.framework.version", "5.x");
        }
        else{
            this.span.setAttribute("sl.test.framework.version", "");
        }
        return this;
    }

    public SlSpan setResult(String result) {
        this.span.setAttribute("sl.test.result", result);
        return this;
    }

    public SlSpan setVariantId(String variantId) {
        this.span.setAttribute("sl.test.variant_id", variantId);
        return this;
    }

    public void addAttributes(Map<String,Object> attributes) {
        for (Map.Entry<String, Object> attr : attributes.entrySet()) {
            String key = attr.getKey();
            Object value = attr.getValue();
            // Null values are stored as empty strings; values of other types, such as Short or
            // lists, match no branch and are skipped without error.
            if (value == null) {
                this.span.setAttribute(key, "");
            }
            if (value instanceof Boolean) {
                this.span.setAttribute(key, (Boolean) value);
            }
            if (value instanceof String) {
                this.span.setAttribute(key, (String) value);
            }
            // Floats widen to double and Integers to long, because span attributes hold numbers
            // only as double or long.
            if (value instanceof Float|| value instanceof Double) {
                this.span.setAttribute(key, ((Number) value).doubleValue());
            }
            if (value instanceof Integer|| value instanceof Long) {
                this.span.setAttribute(key, ((Number) value).longValue());
            }
        }
    }
}
