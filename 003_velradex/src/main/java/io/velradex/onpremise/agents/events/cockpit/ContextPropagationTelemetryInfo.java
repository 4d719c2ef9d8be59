/*
 * Keeps a tree of live counters for context propagation telemetry: spans with and without baggage,
 * footprint requests, raw footprint outcomes, test coloring and Selenium coloring. Each leaf is a
 * CountInfo holding atomic values. Every holder is created eagerly in a final field, so callers
 * update the atomics in place instead of swapping objects. toString renders the whole tree as JSON
 * through JsonObjectMapper, and getTimeAsString is a static helper that turns epoch milliseconds
 * into a UTC text timestamp.
 */
package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonCreator;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Context propagation telemetry counters, serialized as JSON by {@link #toString()}.
 */
@Getter
@EqualsAndHashCode
public final class ContextPropagationTelemetryInfo {
    public enum OtelTelemetryInfoAgentType {
        javaTestListener,
        javaTestRunner,
    }

    private final OtelTelemetryInfoAgentType agentType;
    private final SpansRootInfo spans = new SpansRootInfo();
    private final FootprintRequestRootInfo footprintRequests = new FootprintRequestRootInfo();
    private final RawFootprintsRootInfo rawFootprintRequests = new RawFootprintsRootInfo();
    private final CountInfo testColoring = new CountInfo();
    private final SeleniumColorInfo seleniumColor = new SeleniumColorInfo();

    /**
     * The JSON constructor binds only agentType, so a new or deserialized instance starts with
     * every count at zero and every lastTime null.
     */
    @JsonCreator
    public ContextPropagationTelemetryInfo(@JsonProperty("agentType") OtelTelemetryInfoAgentType agentType) {
        this.agentType = agentType;
    }

    @Override
    public String toString() {
        return JsonObjectMapper.toJson(this);
    }

    /**
     * 'Z' is a quoted literal, not a zone pattern; it is only accurate because the formatter below
     * is fixed to UTC.
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final DateTimeFormatter DATE_TIME_FORMATTER =
        DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN).withZone(ZoneOffset.UTC);

    /**
     * Milliseconds are dropped by the pattern: getTimeAsString(0) gives "1970-01-01T00:00:00Z",
     * and getTimeAsString(1999) gives "1970-01-01T00:00:01Z".
     */
    public static String getTimeAsString(long unixTimeInMs) {
        return DATE_TIME_FORMATTER.format(Instant.ofEpochMilli(unixTimeInMs));
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class SpansRootInfo {
        private final SpansNestedInfo withBaggage = new SpansNestedInfo();
        private final SpansNestedInfo withoutBaggage = new SpansNestedInfo();
        /**
         * activeSpans is a bare AtomicLong rather than a CountInfo, so it carries no diff or
         * timestamp.
         */
        private final AtomicLong activeSpans = new AtomicLong();
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class SpansNestedInfo {
        private final CountInfo opened = new CountInfo();
        private final CountInfo ended = new CountInfo();
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class FootprintRequestRootInfo {
        private final CountInfo colored = new CountInfo();
        private final CountInfo anon = new CountInfo();
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class RawFootprintsRootInfo {
        private final CountInfo flushed = new CountInfo();
        private final CountInfo dropBecauseUnresolvedExecution = new CountInfo();
        private final CountInfo dropBecauseEndedExecution = new CountInfo();
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class CountInfo {
        /**
         * count, countDiff and lastTime are separate atomics, so each single update is atomic but
         * the three are not changed together.
         */
        private final AtomicLong count = new AtomicLong();
        private final AtomicLong countDiff = new AtomicLong();
        private final AtomicReference<String> lastTime = new AtomicReference<>();
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class SeleniumColorInfo {
        private final CountInfo browserAgentScript = new CountInfo();
        private final CountInfo httpCookie = new CountInfo();
    }
}
