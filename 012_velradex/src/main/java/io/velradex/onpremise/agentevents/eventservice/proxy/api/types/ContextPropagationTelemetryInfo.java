/*
 * Groups telemetry counters for spans, footprint requests and raw footprint requests into nested
 * objects of atomic fields, so values can be updated concurrently through getters. Each CountInfo
 * pairs a count and a diff counter with an atomic last-time string, which getTimeAsString can
 * produce. toString renders the whole tree as JSON.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import lombok.Data;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@Data
public final class ContextPropagationTelemetryInfo {
    @Data
    public static final class CountInfo {
        private final AtomicLong count = new AtomicLong();
        private final AtomicLong countDiff = new AtomicLong();
        private final AtomicReference<String> lastTime = new AtomicReference<>();
    }

    @Data
    public static final class SpansNestedInfo {
        private final CountInfo opened = new CountInfo();
        private final CountInfo ended = new CountInfo();
    }

    @Data
    public static final class SpansRootInfo {
        private final SpansNestedInfo withBaggage = new SpansNestedInfo();
        private final SpansNestedInfo withoutBaggage = new SpansNestedInfo();
        /**
         * A single counter beside the baggage split, so it has no diff or last-time value.
         */
        private final AtomicLong activeSpans = new AtomicLong();
    }

    @Data
    public static final class RawFootprintsRootInfo {
        private final CountInfo flushed = new CountInfo();
        private final CountInfo dropBecauseUnresolvedExecution = new CountInfo();
        private final CountInfo dropBecauseEndedExecution = new CountInfo();
    }

    @Data
    public static final class FootprintRequestRootInfo {
        private final CountInfo colored = new CountInfo();
        private final CountInfo anon = new CountInfo();
    }

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * The UTC zone is needed to format an Instant, and the pattern drops milliseconds: 1500 ms
     * formats as 1970-01-01T00:00:01Z, with Z as a literal.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN).withZone(ZoneOffset.UTC);

    private final SpansRootInfo spans = new SpansRootInfo();
    private final FootprintRequestRootInfo footprintRequests = new FootprintRequestRootInfo();
    private final RawFootprintsRootInfo rawFootprintRequests = new RawFootprintsRootInfo();

    @Override
    public String toString() {
        // Declaring toString keeps Lombok from generating its own, so printing shows the JSON
        // form.
        return JsonObjectMapper.toJson(this);
    }

    public static String getTimeAsString(long unixTimeInMs) {
        return DATE_TIME_FORMATTER.format(Instant.ofEpochMilli(unixTimeInMs));
    }

}
