/*
 * Tracks open tracing spans by mapping each span id to the test it belongs to, and asks the code
 * coverage manager to open or close a per-thread coverage context as spans start and end. State
 * lives in a single instance created by init, and the static entry points do nothing until init
 * has run. Start and end calls are synchronized on the class, so the map and the coverage calls
 * are serialized. Each start or end publishes a plain event to the internal notifier, preceded by
 * a "properly handled" event when the coverage manager accepted the context change. Both events
 * carry the number of spans currently open.
 */
package io.velradex.onpremise.agents.java.footprints.core.otel;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.SpanDetails;
import lombok.Value;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SpanTracker {

    /**
     * Replaced on every init call. It stays null before init and after resetInstanceForTests.
     */
    private static SpanTracker instance;

    /**
     * Holds only spans that passed the exclusion check, so its size is the active span count
     * reported in events.
     */
    private final ConcurrentMap<String, TestId> spanIdIdMap = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LogFactory.getLogger(SpanTracker.class);

    private final ICodeCoverageManagerNgV1 codeCoverageManagerNgV1;

    /**
     * Static, and set alongside instance in init; startSpan reads it only after confirming
     * instance is non-null.
     */
    private static OtelExclusionsManager otelExclusionsManager;

    private final AgentInternalEventsNotifier agentInternalEventsNotifier;

    private SpanTracker(ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
                        AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.codeCoverageManagerNgV1 = codeCoverageManagerNgV1;
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    public static synchronized void init(ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
                                         OtelExclusionsManager otelExclusionsManager,
                                         AgentInternalEventsNotifier agentInternalEventsNotifier) {
        instance = new SpanTracker(codeCoverageManagerNgV1, agentInternalEventsNotifier);
        SpanTracker.otelExclusionsManager = otelExclusionsManager;
    }

    public static SpanTracker getInstance() {
        return instance;
    }

    public static synchronized void startSpan(TestId testId, SpanDetails spanDetails) {
        // Excluded spans are neither recorded nor reported, so no event is emitted for them.
        if (instance == null || otelExclusionsManager.isInstrumentationExcluded(spanDetails)) return;

        LOGGER.debug("startSpan for testId {}", testId);
        // The span is recorded even when the test id is empty, so it still counts as active and
        // its end can be matched later.
        instance.spanIdIdMap.put(spanDetails.getSpanId(), testId);

        // The handled event is sent before the plain start event, and both report the count after
        // the span was added.
        if(handleStarSpanEvent(testId, spanDetails)) {
            instance.agentInternalEventsNotifier.notifyListeners(new ProperlyHandledStartSpanEvent(testId, spanDetails, instance.getActiveSpansCount()));
        }
        instance.agentInternalEventsNotifier.notifyListeners(new StartSpanEvent(testId, spanDetails, instance.getActiveSpansCount()));
    }

    private static boolean handleStarSpanEvent(TestId testId, SpanDetails spanDetails) {
        // Short-circuits on an empty test id, so no thread context is opened for spans outside a
        // test.
        return !testId.isEmpty() && instance.codeCoverageManagerNgV1.startThreadContext(testId, spanDetails);
    }

    public static synchronized void endSpan(SpanDetails spanDetails) {
        if (instance == null) return;
        // Applies no exclusion check. For a span that was never recorded, remove yields null and
        // that null test id is passed on to closeThreadContext and the events.
        TestId testId = instance.spanIdIdMap.remove(spanDetails.getSpanId());

        LOGGER.debug("endSpan: for testId '{}'", testId);

        if(handleEndSpanEvent(testId, spanDetails)) {
            // The counts in both end events are taken after removal, so they exclude the span that
            // just ended.
            instance.agentInternalEventsNotifier.notifyListeners(new ProperlyHandledEndSpanEvent(testId, spanDetails, instance.getActiveSpansCount()));
        }
        instance.agentInternalEventsNotifier.notifyListeners(new EndSpanEvent(testId, spanDetails, instance.getActiveSpansCount()));
    }

    private static boolean handleEndSpanEvent(TestId testId, SpanDetails spanDetails) {
        return instance.codeCoverageManagerNgV1.closeThreadContext(testId, spanDetails);
    }

    /**
     * Package-private. It clears only the instance, after which the static start and end calls
     * return immediately, while the exclusions manager keeps its last value.
     */
    static void resetInstanceForTests() {
        instance = null;
    }

    public int getActiveSpansCount() {
        return spanIdIdMap.size();
    }

    @Value
    public static class StartSpanEvent implements AgentInternalEvent {
        TestId testId;
        SpanDetails spanDetails;
        long activeSpans;
    }

    @Value
    public static class ProperlyHandledStartSpanEvent implements AgentInternalEvent {
        TestId testId;
        SpanDetails spanDetails;
        long activeSpans;
    }

    @Value
    public static class EndSpanEvent implements AgentInternalEvent {
        TestId testId;
        SpanDetails spanDetails;
        long activeSpans;
    }

    @Value
    public static class ProperlyHandledEndSpanEvent implements AgentInternalEvent {
        TestId testId;
        SpanDetails spanDetails;
        long activeSpans;
    }

    // region Deprecated
    /**
     * @deprecated no effect.
     */
    @Deprecated
    public static void startSpan(String spanId, TestId testId, Map<String, Object> spanDetails) { }

    /**
     * @deprecated no effect.
     */
    @Deprecated
    public static void endSpan(String spanId, Map<String, Object> spanDetails) { }

    /**
     * @deprecated no effect.
     */
    @Deprecated
    public static void startSpan(String spanId, TestId testId) { }

    /**
     * @deprecated no effect.
     */
    @Deprecated
    public static void endSpan(String spanId, TestId testId) { }

    /**
     * @deprecated no effect.
     */
    @Deprecated
    public static void endSpan(String spanId) { }
    // endregion
}
