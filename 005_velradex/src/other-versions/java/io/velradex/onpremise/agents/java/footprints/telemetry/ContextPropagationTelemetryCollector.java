/*
 * Counts agent events into one ContextPropagationTelemetryInfo and sends it on a recurring timer.
 * The counted events are span start and end, footprint requests, raw-footprint flushes and drops,
 * test-span starts and Selenium coloring. Listeners are registered in the constructor whatever the
 * enabled flag says; the flag only gates start and stop. Counters are cumulative. On each send,
 * every counter's countDiff becomes its count minus the count in a snapshot taken at the previous
 * send. A deep copy of the current info then replaces that snapshot. The current info is written
 * by listener callbacks and read by the timer's send.
 */
package io.velradex.onpremise.agents.java.footprints.telemetry;

import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.SeleniumColoringEvent;
import io.velradex.onpremise.agents.events.SlOtelTestSpanStartedEvent;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryEvent;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo.CountInfo;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo.FootprintRequestRootInfo;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo.OtelTelemetryInfoAgentType;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo.RawFootprintsRootInfo;
import io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo.SpansRootInfo;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2.AddFootprintsRequestEvent;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController.RawFootprintsRequestDropReason;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController.RawFootprintsRequestDroppedEvent;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController.RawFootprintsRequestFlushedEvent;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker.EndSpanEvent;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker.StartSpanEvent;

import static io.velradex.onpremise.agents.events.SeleniumColoringEvent.ColoringMethod.BROWSER_AGENT_SCRIPT;
import static io.velradex.onpremise.agents.events.SeleniumColoringEvent.ColoringMethod.HTTP_COOKIE;
import static io.velradex.onpremise.agents.events.cockpit.ContextPropagationTelemetryInfo.getTimeAsString;

public class ContextPropagationTelemetryCollector implements Startable, Stoppable {

    private static final Logger LOGGER = LogFactory.getLogger(ContextPropagationTelemetryCollector.class);

    private final ContextPropagationTelemetryInfo currentTelemetryInfo;
    /**
     * Not final because each send replaces it. It starts as an empty info, so the first send's
     * diffs equal the full counts.
     */
    private ContextPropagationTelemetryInfo previousTelemetryInfo;
    private final RecurrentTimer recurrentTimer;
    private final TimeClockDispatcher timeClockDispatcher;
    private final AgentEventsController agentEventsController;
    private final boolean enabled;
    /**
     * Used only to deep-copy the current info into the snapshot.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public ContextPropagationTelemetryCollector(ContextPropagationTelemetrySettings contextPropagationTelemetrySettings,
                                                TimeClockDispatcher timeClockDispatcher,
                                                AgentEventsController agentEventsController,
                                                AgentInternalEventsNotifier agentInternalEventsNotifier,
                                                OtelTelemetryInfoAgentType agentType) {
        currentTelemetryInfo = new ContextPropagationTelemetryInfo(agentType);
        previousTelemetryInfo = new ContextPropagationTelemetryInfo(agentType);
        this.timeClockDispatcher = timeClockDispatcher;
        this.agentEventsController = agentEventsController;

        // The period comes straight from the settings, for example 1 MINUTES by default. The timer
        // is built here but runs only if start is called while enabled.
        recurrentTimer = RecurrentTimerFactory.createRecurrentTimer(ContextPropagationTelemetryCollector.class,
                contextPropagationTelemetrySettings.getInterval(),
                contextPropagationTelemetrySettings.getTimeUnit(), this::sendTelemetry);

        // Registered even when disabled, so counters still grow; they are just never sent.
        agentInternalEventsNotifier.addListener(AddFootprintsRequestEvent.class, this::onAddFootprintRequest);
        agentInternalEventsNotifier.addListener(SpanTracker.StartSpanEvent.class, this::onStartSpan);
        agentInternalEventsNotifier.addListener(SpanTracker.EndSpanEvent.class, this::onEndSpan);

        agentInternalEventsNotifier.addListener(RawFootprintsRequestDroppedEvent.class, this::onDropRawFootprintRequest);
        agentInternalEventsNotifier.addListener(RawFootprintsRequestFlushedEvent.class, this::onFlushRawFootprintsRequests);

        agentInternalEventsNotifier.addListener(SlOtelTestSpanStartedEvent.class, this::onSlOtelTestSpanStarted);
        agentInternalEventsNotifier.addListener(SeleniumColoringEvent.class, this::onSeleniumColoring);

        // Read last; it affects only start and stop, not the listeners above.
        enabled = contextPropagationTelemetrySettings.isEnabled();
    }

    @Override
    public void start() {
        // When disabled the timer is never started. stop then also returns early, so no telemetry
        // is ever sent.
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
        // still reported.
        sendTelemetry();
        recurrentTimer.stop();
        LOGGER.info("stopped");
    }

    /**
     * Package-private so the timer callback and stop share it. Diffs must be computed before
     * sending so the event carries them, and the snapshot must be taken after. For example, if
     * opened-with-baggage was 7 at the last send and is 12 now, its countDiff becomes 5 and the
     * snapshot then holds 12.
     */
    void sendTelemetry() {
        LOGGER.debug("send telemetry '{}'", currentTelemetryInfo);
        updateDiffs();
        agentEventsController.sendEvent(new ContextPropagationTelemetryEvent(currentTelemetryInfo, timeClockDispatcher.getTimeClock()));
        previousTelemetryInfo = cloneTelemetryInfo(currentTelemetryInfo);
    }

    void onStartSpan(StartSpanEvent startSpanEvent) {
        SpansRootInfo spans = currentTelemetryInfo.getSpans();
        // Active spans is overwritten with the event's value, not incremented, and no diff is
        // computed for it.
        spans.getActiveSpans().set(startSpanEvent.getActiveSpans());
        TestId testId = startSpanEvent.getTestId();
        // A null or empty test id both count as without baggage.
        if (testId == null || testId.isEmpty()) {
            incrementAndUpdateLastTime(spans.getWithoutBaggage().getOpened());
        } else {
            incrementAndUpdateLastTime(spans.getWithBaggage().getOpened());
        }
    }

    void onEndSpan(EndSpanEvent endSpanEvent) {
        SpansRootInfo spans = currentTelemetryInfo.getSpans();
        spans.getActiveSpans().set(endSpanEvent.getActiveSpans());
        TestId testId = endSpanEvent.getTestId();
        // The same test as in onStartSpan with the branches swapped: only a non-null, non-empty
        // test id counts as with baggage.
        if (testId != null && !testId.isEmpty()) {
            incrementAndUpdateLastTime(spans.getWithBaggage().getEnded());
        } else {
            incrementAndUpdateLastTime(spans.getWithoutBaggage().getEnded());
        }
    }

    void onAddFootprintRequest(AddFootprintsRequestEvent addFootprintsRequestEvent) {
        AddFootprintsRequest footprintsRequest = addFootprintsRequestEvent.getAddFootprintsRequest();
        FootprintRequestRootInfo totalFootprintRequests = currentTelemetryInfo.getFootprintRequests();
        // Only a null test id counts as anonymous. An empty TestId counts as colored here, unlike
        // in the span handlers.
        CountInfo footprintsCountInfo = footprintsRequest.getTestId() == null ?
                totalFootprintRequests.getAnon() : totalFootprintRequests.getColored();
        incrementAndUpdateLastTime(footprintsCountInfo);
    }

    void onFlushRawFootprintsRequests(RawFootprintsRequestFlushedEvent rawFootprintsRequestFlushedEvent) {
        // Adds the number of requests in the flushed batch, so a batch of 3 raises flushed by 3.
        addValueAndUpdateLastTime(currentTelemetryInfo.getRawFootprintRequests().getFlushed(), rawFootprintsRequestFlushedEvent.getRawFootprintsRequests().size());
    }

    void onDropRawFootprintRequest(RawFootprintsRequestDroppedEvent rawFootprintsRequestDroppedEvent) {
        RawFootprintsRootInfo rawFootprintsRootInfo = currentTelemetryInfo.getRawFootprintRequests();
        // Only these two drop reasons are counted; any other reason leaves every counter
        // unchanged.
        if (rawFootprintsRequestDroppedEvent.getRawFootprintsRequestDropReason() == RawFootprintsRequestDropReason.EXPIRED_EXECUTION) {
            addValueAndUpdateLastTime(rawFootprintsRootInfo.getDropBecauseEndedExecution(),
                    rawFootprintsRequestDroppedEvent.getRawFootprintsRequests().size());
        } else if (rawFootprintsRequestDroppedEvent.getRawFootprintsRequestDropReason() == RawFootprintsRequestDropReason.UNRESOLVABLE_EXECUTION) {
            addValueAndUpdateLastTime(rawFootprintsRootInfo.getDropBecauseUnresolvedExecution(),
                    rawFootprintsRequestDroppedEvent.getRawFootprintsRequests().size());
        }
    }

    void onSlOtelTestSpanStarted(SlOtelTestSpanStartedEvent slOtelTestSpanStartedEvent) {
        // Counts every test-span start without looking at the event's contents.
        incrementAndUpdateLastTime(currentTelemetryInfo.getTestColoring());
    }

    void onSeleniumColoring(SeleniumColoringEvent event) {
        // Two independent checks against the coloring method; a method matching neither constant
        // is not counted.
        if (BROWSER_AGENT_SCRIPT == event.getColoringMethod()) {
            incrementAndUpdateLastTime(currentTelemetryInfo.getSeleniumColor().getBrowserAgentScript());
        }
        if (HTTP_COOKIE == event.getColoringMethod()) {
            incrementAndUpdateLastTime(currentTelemetryInfo.getSeleniumColor().getHttpCookie());
        }
    }

    private ContextPropagationTelemetryInfo cloneTelemetryInfo(ContextPropagationTelemetryInfo telemetryInfo) {
        // convertValue serializes and deserializes through Jackson, giving a separate object.
        // Later increments to the current info therefore do not change the snapshot.
        return objectMapper.convertValue(telemetryInfo, ContextPropagationTelemetryInfo.class);
    }

    private void updateCountDiffs(CountInfo currentCountInfo, CountInfo previousCountInfo) {
        // Sets the diff to current minus previous. For example, flushed at 40 now and 25 in the
        // snapshot gives a countDiff of 15.
        currentCountInfo.getCountDiff().set(currentCountInfo.getCount().get() - previousCountInfo.getCount().get());
    }

    /**
     * Covers every CountInfo this class increments. Active spans and last times get no diff.
     */
    private void updateDiffs() {
        updateSpanDiffs();
        updateRawFootprintsDiff();
        updateFootprintRequestsDiffs();
        updateTestColoringDiffs();
        updateSeleniumColorDiffs();
    }

    private void updateSpanDiffs() {
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithBaggage().getOpened(), previousTelemetryInfo.getSpans().getWithBaggage().getOpened());
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithBaggage().getEnded(), previousTelemetryInfo.getSpans().getWithBaggage().getEnded());
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithoutBaggage().getOpened(), previousTelemetryInfo.getSpans().getWithoutBaggage().getOpened());
        updateCountDiffs(currentTelemetryInfo.getSpans().getWithoutBaggage().getEnded(), previousTelemetryInfo.getSpans().getWithoutBaggage().getEnded());
    }

    private void updateRawFootprintsDiff() {
        updateCountDiffs(currentTelemetryInfo.getRawFootprintRequests().getFlushed(), previousTelemetryInfo.getRawFootprintRequests().getFlushed());
        updateCountDiffs(currentTelemetryInfo.getRawFootprintRequests().getDropBecauseEndedExecution(), previousTelemetryInfo.getRawFootprintRequests().getDropBecauseEndedExecution());
        updateCountDiffs(currentTelemetryInfo.getRawFootprintRequests().getDropBecauseUnresolvedExecution(), previousTelemetryInfo.getRawFootprintRequests().getDropBecauseUnresolvedExecution());
    }

    private void updateFootprintRequestsDiffs() {
        updateCountDiffs(currentTelemetryInfo.getFootprintRequests().getColored(), previousTelemetryInfo.getFootprintRequests().getColored());
        updateCountDiffs(currentTelemetryInfo.getFootprintRequests().getAnon(), previousTelemetryInfo.getFootprintRequests().getAnon());
    }

    private void updateTestColoringDiffs() {
        updateCountDiffs(currentTelemetryInfo.getTestColoring(), previousTelemetryInfo.getTestColoring());
    }

    private void updateSeleniumColorDiffs() {
        updateCountDiffs(currentTelemetryInfo.getSeleniumColor().getBrowserAgentScript(), previousTelemetryInfo.getSeleniumColor().getBrowserAgentScript());
        updateCountDiffs(currentTelemetryInfo.getSeleniumColor().getHttpCookie(), previousTelemetryInfo.getSeleniumColor().getHttpCookie());
    }

    private void updateLastTime(CountInfo countInfo) {
        // Stamps the time from the dispatcher's clock, formatted by getTimeAsString, so last times
        // share the clock used for the event.
        countInfo.getLastTime().set(getTimeAsString(timeClockDispatcher.getTimeClock()));
    }

    private void addValueAndUpdateLastTime(CountInfo countInfo, long value) {
        // The count changes before the timestamp, so a lastTime is only set after its counter has
        // moved.
        countInfo.getCount().addAndGet(value);
        updateLastTime(countInfo);
    }

    private void incrementAndUpdateLastTime(CountInfo countInfo) {
        countInfo.getCount().incrementAndGet();
        updateLastTime(countInfo);
    }

}
