/*
 * Counts context-propagation activity and reports it on a timer. The counters cover span starts
 * and ends, split by whether the event carries a test id; footprint requests, split into anonymous
 * and colored; and raw footprint requests that were flushed or dropped, by drop reason. The
 * constructor always subscribes the on* handlers to internal agent events, and those handlers
 * mutate the single current info in place. When enabled, the timer calls sendTelemetry, which
 * first computes per-counter deltas against a snapshot taken at the previous send, then emits the
 * event, then replaces the snapshot with a deep copy.
 */
package io.velradex.onpremise.agents.java.footprints.telemetry;

import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ContextPropagationTelemetryEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ContextPropagationTelemetryInfo;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;

/**
 *
 * Responsible for:
 * 1. Holding the telemetry info
 * 2. Generating telemetry event and send it
 *
 */
public class ContextPropagationTelemetryCollector implements Startable, Stoppable {
    private static final Logger LOGGER = LogFactory.getLogger(ContextPropagationTelemetryCollector.class);

    /**
     * Cumulative counters since construction. They are never reset, so per-interval figures come
     * only from the countDiff fields filled in by updateDiffs.
     */
    private final ContextPropagationTelemetryInfo currentTelemetryInfo = new ContextPropagationTelemetryInfo();
    /**
     * Snapshot of the counters as they stood at the last send. It starts as a fresh instance, so
     * the first report's diffs are measured against that instance's initial counts.
     */
    private ContextPropagationTelemetryInfo previousTelemetryInfo = new ContextPropagationTelemetryInfo();
    private final RecurrentTimer recurrentTimer;
    private final TimeClockDispatcher timeClockDispatcher;
    private final AgentEventsController agentEventsController;
    /**
     * Gates only the timer and the final send in stop. The listeners are registered before this is
     * read, so counters keep growing even when telemetry is disabled.
     */
    private final boolean enabled;

    private final ObjectMapper objectMapper = new ObjectMapper();

    public ContextPropagationTelemetryCollector(ContextPropagationTelemetrySettings contextPropagationTelemetrySettings,
                                                TimeClockDispatcher timeClockDispatcher, AgentEventsController agentEventsController,
                                                AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.timeClockDispatcher = timeClockDispatcher;
        this.agentEventsController = agentEventsController;
        // The timer is created here but runs only after start().
        this.recurrentTimer = RecurrentTimerFactory.createRecurrentTimer(ContextPropagationTelemetryCollector.class, contextPropagationTelemetrySettings.getInterval(),
                contextPropagationTelemetrySettings.getTimeUnit(), this::sendTelemetry);
        agentInternalEventsNotifier.addListener(FootprintsSubmissionControllerV2.AddFootprintsRequestEvent.class, this::onAddFootprintRequest);
        agentInternalEventsNotifier.addListener(SpanTracker.StartSpanEvent.class, this::onStartSpan);
        agentInternalEventsNotifier.addListener(SpanTracker.EndSpanEvent.class, this::onEndSpan);
        agentInternalEventsNotifier.addListener(RawFootprintsController.RawFootprintsRequestDroppedEvent.class, this::onDropRawFootprintRequest);
        agentInternalEventsNotifier.addListener(RawFootprintsController.RawFootprintsRequestFlushedEvent.class, this::onFlushRawFootprintsRequests);
        enabled = contextPropagationTelemetrySettings.isEnabled();
    }

    @Override
    public void start() {
        if (!enabled) {
            LOGGER.info("Context propagation disabled by configuration");
            return;
        }
        LOGGER.info("started");
        recurrentTimer.start();
    }

    @Override
    public void stop() {
        if (!enabled) {
            return;
        }
        // Sends once more before stopping the timer, so counts gathered since the last tick are
        // reported rather than lost.
        sendTelemetry();
        recurrentTimer.stop();
        LOGGER.info("stopped");
    }

    void sendTelemetry() {
        LOGGER.debug("send telemetry '{}'", currentTelemetryInfo);
        // Diffs must be computed before the event is built so the event carries this interval's
        // deltas. The snapshot is replaced only afterwards, so the next diffs start from these
        // counts. Example: opened-with-baggage was 10 at the last send and is 14 now, so countDiff
        // becomes 4 and the snapshot then holds 14.
        updateDiffs();
        agentEventsController.sendEvent(new ContextPropagationTelemetryEvent(currentTelemetryInfo, timeClockDispatcher.getTimeClock()));
        previousTelemetryInfo = cloneTelemetryInfo(currentTelemetryInfo);
    }

    void onStartSpan(SpanTracker.StartSpanEvent startSpanEvent) {
        ContextPropagationTelemetryInfo.SpansRootInfo spans = currentTelemetryInfo.getSpans();
        // Active spans is a gauge taken from the tracker's reported value, so it is overwritten
        // rather than incremented and gets no diff.
        spans.getActiveSpans().set(startSpanEvent.getActiveSpans());
        TestId testId = startSpanEvent.getTestId();
        // An empty test id counts as a span without baggage; any other test id counts as with
        // baggage.
        if (testId.isEmpty()) {
            incrementAndUpdateLastTime(spans.getWithoutBaggage().getOpened());
        } else {
            incrementAndUpdateLastTime(spans.getWithBaggage().getOpened());
        }
    }

    void onEndSpan(SpanTracker.EndSpanEvent endSpanEvent) {
        ContextPropagationTelemetryInfo.SpansRootInfo spans = currentTelemetryInfo.getSpans();
        spans.getActiveSpans().set(endSpanEvent.getActiveSpans());
        TestId testId = endSpanEvent.getTestId();
        // A null or empty test id counts as an end without baggage.
        if (testId == null || testId.isEmpty()) {
            incrementAndUpdateLastTime(spans.getWithoutBaggage().getEnded());
        } else {
            incrementAndUpdateLastTime(spans.getWithBaggage().getEnded());
        }
    }

    void onAddFootprintRequest(FootprintsSubmissionControllerV2.AddFootprintsRequestEvent addFootprintsRequestEvent) {
        AddFootprintsRequest footprintsRequest = addFootprintsRequestEvent.getAddFootprintsRequest();
        ContextPropagationTelemetryInfo.FootprintRequestRootInfo totalFootprintRequests = currentTelemetryInfo.getFootprintRequests();
        // Only a null test id counts as anonymous. Any non-null test id, even an empty one, counts
        // as colored.
        ContextPropagationTelemetryInfo.CountInfo footprintsCountInfo = footprintsRequest.getTestId() == null ?
                totalFootprintRequests.getAnon() :
                totalFootprintRequests.getColored();
        incrementAndUpdateLastTime(footprintsCountInfo);
    }

    void onFlushRawFootprintsRequests(RawFootprintsController.RawFootprintsRequestFlushedEvent rawFootprintsRequestFlushedEvent) {
        // Adds the size of the flushed batch, not 1. A flush event carrying 3 requests raises the
        // flushed count by 3.
        addValueAndUpdateLastTime(currentTelemetryInfo.getRawFootprintRequests().getFlushed(),
                rawFootprintsRequestFlushedEvent.getRawFootprintsRequests().size());
    }

    void onDropRawFootprintRequest(RawFootprintsController.RawFootprintsRequestDroppedEvent rawFootprintsRequestDroppedEvent) {
        ContextPropagationTelemetryInfo.RawFootprintsRootInfo rawFootprintsRootInfo = currentTelemetryInfo.getRawFootprintRequests();
        // Only ENDED_EXECUTION and UNRESOLVED_EXECUTION are tallied, each adding the batch size;
        // any other drop reason leaves every counter unchanged.
        if (rawFootprintsRequestDroppedEvent.getRawFootprintsRequestDropReason() == RawFootprintsController.RawFootprintsRequestDropReason.ENDED_EXECUTION) {
            addValueAndUpdateLastTime(rawFootprintsRootInfo.getDropBecauseEndedExecution(),
                    rawFootprintsRequestDroppedEvent.getRawFootprintsRequests().size());
        } else if (rawFootprintsRequestDroppedEvent.getRawFootprintsRequestDropReason() == RawFootprintsController.RawFootprintsRequestDropReason.UNRESOLVED_EXECUTION) {
            addValueAndUpdateLastTime(rawFootprintsRootInfo.getDropBecauseUnresolvedExecution(),
                    rawFootprintsRequestDroppedEvent.getRawFootprintsRequests().size());
        }
    }

    private ContextPropagationTelemetryInfo cloneTelemetryInfo(ContextPropagationTelemetryInfo telemetryInfo) {
        // Jackson convertValue rebuilds the object through its serialized form. The snapshot
        // therefore holds its own counter objects, and later increments to the current info do not
        // show up in it.
        return objectMapper.convertValue(telemetryInfo, ContextPropagationTelemetryInfo.class);
    }

    private void updateCountDiffs(ContextPropagationTelemetryInfo.CountInfo currentCountInfo, ContextPropagationTelemetryInfo.CountInfo previousCountInfo) {
        // countDiff = current count minus snapshot count. Example: 25 now and 20 at the last send
        // gives 5.
        currentCountInfo.getCountDiff().set(currentCountInfo.getCount().get() - previousCountInfo.getCount().get());
    }

    /**
     * Refreshes diffs for nine counters: four span counters, three raw-footprint counters and two
     * footprint-request counters. Active spans is not among them.
     */
    private void updateDiffs() {
        updateSpanDiffs();
        updateRawFootprintsDiff();
        updateFootprintRequestsDiffs();
    }

    private void updateSpanDiffs() {
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithBaggage().getOpened(),
                previousTelemetryInfo.getSpans().getWithBaggage().getOpened());
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithBaggage().getEnded(),
                previousTelemetryInfo.getSpans().getWithBaggage().getEnded());
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithoutBaggage().getOpened(),
                previousTelemetryInfo.getSpans().getWithoutBaggage().getOpened());
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithoutBaggage().getEnded(),
                previousTelemetryInfo.getSpans().getWithoutBaggage().getEnded());
    }

    private void updateRawFootprintsDiff() {
        updateCountDiffs(currentTelemetryInfo.getRawFootprintRequests().getFlushed(),
                previousTelemetryInfo.getRawFootprintRequests().getFlushed());
        updateCountDiffs(currentTelemetryInfo.getRawFootprintRequests().getDropBecauseEndedExecution(),
                previousTelemetryInfo.getRawFootprintRequests().getDropBecauseEndedExecution());
        updateCountDiffs(currentTelemetryInfo.getRawFootprintRequests().getDropBecauseUnresolvedExecution(),
                previousTelemetryInfo.getRawFootprintRequests().getDropBecauseUnresolvedExecution());
    }

    private void updateFootprintRequestsDiffs() {
        updateCountDiffs(currentTelemetryInfo.getFootprintRequests().getColored(), previousTelemetryInfo.getFootprintRequests().getColored());
        updateCountDiffs(currentTelemetryInfo.getFootprintRequests().getAnon(), previousTelemetryInfo.getFootprintRequests().getAnon());
    }
    private void updateLastTime(ContextPropagationTelemetryInfo.CountInfo countInfo) {
        // The last-time value is the agent's time clock formatted by getTimeAsString, not the
        // local system time.
        countInfo.getLastTime().set(ContextPropagationTelemetryInfo.getTimeAsString(timeClockDispatcher.getTimeClock()));
    }

    private void addValueAndUpdateLastTime(ContextPropagationTelemetryInfo.CountInfo countInfo, long value) {
        // The count is updated before the timestamp, so lastTime marks the most recent change to
        // this counter.
        countInfo.getCount().addAndGet(value);
        updateLastTime(countInfo);
    }

    private void incrementAndUpdateLastTime(ContextPropagationTelemetryInfo.CountInfo countInfo) {
        countInfo.getCount().incrementAndGet();
        updateLastTime(countInfo);
    }
}
