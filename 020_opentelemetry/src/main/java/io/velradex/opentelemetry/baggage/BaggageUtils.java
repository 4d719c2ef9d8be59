/*
 * Resolves a test's identity for a span by reading OpenTelemetry baggage first and falling back to
 * the span's string attributes. For the execution id, a test-session id takes priority over a
 * plain execution id. The test name and execution id are combined into a TestId. When the TestId
 * built from baggage reports empty, the one built from the span replaces it whole; the two are
 * never merged field by field.
 */
package io.velradex.opentelemetry.baggage;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import lombok.experimental.UtilityClass;

import java.util.Optional;

@UtilityClass
public class BaggageUtils {

    public Optional<String> getValueFromBaggage(Baggage baggage, String baggageKey) {
        // A null key yields empty without touching the baggage, and a missing baggage entry also
        // yields empty.
        if (baggageKey != null) {
            return Optional.ofNullable(baggage.getEntryValue(baggageKey));
        } else {
            return Optional.empty();
        }
    }

    public Optional<String> getValueFromBaggageOrSpan(Baggage baggage, ReadableSpan span, String baggageKey, String attributeKey) {
        Optional<String> valueFromBaggage = getValueFromBaggage(baggage, baggageKey);
        if (valueFromBaggage.isPresent()) {
            return valueFromBaggage;
        } else {
            return SpanUtils.getValueFromReadableSpan(span, attributeKey);
        }
    }

    public Optional<String> getExecutionIdFromBaggageOrSpan(ReadWriteSpan span, Baggage baggage) {
        // The first lookup already falls back to the span attribute, so that attribute outranks
        // the x-sl-execution-id baggage entry. For example, baggage holding only
        // x-sl-execution-id=e1, on a span carrying sl.test.execution_id=a1, yields a1. The value
        // e1 is used only when the span lacks that attribute.
        Optional<String> testSessionId = getValueFromBaggageOrSpan(baggage, span, "x-sl-test-session-id", "sl.test.execution_id");
        Optional<String> executionId;
        if (testSessionId.isPresent()) {
            executionId = testSessionId;
        } else {
            executionId = getValueFromBaggageOrSpan(baggage, span, "x-sl-execution-id", "sl.test.execution_id");
        }
        return executionId;
    }

    public Optional<String> getTestNameFromBaggageOrSpan(ReadWriteSpan span, Baggage baggage) {
        return getValueFromBaggageOrSpan(baggage, span, "x-sl-test-name", "sl.test.name");
    }

    public Optional<String> getTestNameFromBaggage(Baggage baggage) {
        return getValueFromBaggage(baggage, "x-sl-test-name");
    }

    public Optional<String> getExecutionIdFromBaggage(Baggage baggage) {
        // Baggage only: the session id s1 wins over the execution id e1 when both are set, and e1
        // is used when s1 is absent.
        Optional<String> testSessionId = getValueFromBaggage(baggage, "x-sl-test-session-id");
        Optional<String> executionId;
        if (testSessionId.isPresent()) {
            executionId = testSessionId;
        } else {
            executionId = getValueFromBaggage(baggage, "x-sl-execution-id");
        }
        return executionId;
    }

    public TestId getTestIdFromBaggageOrSpan(Baggage baggage, ReadWriteSpan span) {
        TestId testIdFromBaggage = getTestIdFromBaggage(baggage);
        TestId testId;
        // If baggage yields a TestId that is not empty, the span is never read, even when that
        // TestId lacks one of the two values.
        if (!testIdFromBaggage.isEmpty()) {
            testId = testIdFromBaggage;
        } else {
            testId = SpanUtils.getTestIdFromSpan(span);
        }
        return testId;
    }

    @NotNull
    public TestId getTestIdFromBaggage(Baggage baggage) {
        // Never null; a missing name or id becomes an empty Optional inside the TestId.
        return new TestId(getTestNameFromBaggage(baggage), getExecutionIdFromBaggage(baggage));
    }
}
