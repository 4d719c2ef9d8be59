package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetryCollector;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Collects footprints for the application servers.
 *
 * @param <T> configuration data type. Should be inherited from {@link ConfigurationData}.
 */
public class ApplicationServerFootprintsController<T extends ConfigurationData> extends FootprintsControllerV2<T> {
    // generated logger based on class name
    private static final Logger LOGGER = LogFactory.getLogger(ApplicationServerFootprintsController.class);

    // tracks the current execution id
    private final ExecutionStateTracker executionStateTracker;

    // collects footprints recurrently
    private final RecurrentTimer recurrentTimer;

    // collects context propagation telemetry
    private final ContextPropagationTelemetryCollector contextPropagationTelemetryCollector;

    /**
     * Wires this controller to execution-state changes, span-end events and a recurring timer;
     * every flush ends in the shared footprints buffer through addDataToFootprintsBuffer.
     */
    public ApplicationServerFootprintsController(FootprintsSettings footprintsSettings,
                                                 ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
                                                 RawFootprintsController rawFootprintsController,
                                                 ExecutionStateTracker executionStateTracker,
                                                 ContextPropagationTelemetryCollector contextPropagationTelemetryCollector,
                                                 AgentInternalEventsNotifier agentInternalEventsNotifier) {
        super(LOGGER, footprintsSettings, codeCoverageManagerNgV1, rawFootprintsController);

        // The timer calls the no-argument flush, which passes a null execution id; it is created
        // here but only started once an execution is opened or changed.
        this.recurrentTimer = RecurrentTimerFactory.createRecurrentTimer(ApplicationServerFootprintsController.class,
                footprintsSettings.getFootprintsCollectIntervalMS(),
                this::flushFootprints);

        this.executionStateTracker = executionStateTracker;
        // Assigns the same settings the superclass constructor already stored, so both point to
        // one object until updateConfiguration replaces it.
        this.footprintsSettings = footprintsSettings;

        // Registered before start() is called, so execution events reported by the tracker once
        // started always find this listener in place.
        this.executionStateTracker.addExecutionStateListener(new ApplicationServerFootprintsControllerExecutionStateStateListener(this::onExecutionOpened, this::onExecutionChanged, this::onExecutionClosed));

        // Span-end events go to thread footprints keyed by test id, separate from the execution-id
        // flushes driven by the timer.
        agentInternalEventsNotifier.addListener(SpanTracker.ProperlyHandledEndSpanEvent.class, this::onSpanEnd);

        this.contextPropagationTelemetryCollector = contextPropagationTelemetryCollector;
    }

    /**
     * Starts the footprints controller, the execution state tracker and the telemetry collector.
     */
    @Override
    public void start() {
        super.start();
        executionStateTracker.start();

        contextPropagationTelemetryCollector.start();
    }

    @Override
    public void shutDown() {
        // The timer is stopped first so no recurring flush can run while the superclass collects
        // and marks the final footprints.
        recurrentTimer.stop();
        executionStateTracker.stop();
        contextPropagationTelemetryCollector.stop();

        // Runs last: the superclass gathers the remaining anonymous and thread footprints and only
        // then stops the raw footprints controller, so nothing flushed here is lost.
        super.shutDown();
    }

    /*
       Using ExecutionStateTracker to track the current execution id. Listens to execution id changes
       and flushes footprints accordingly.
     */

    /**
     * Logic to be invoked when execution id is being opened.
     * Flushes footprints, and starts the recurrent flush footprints timer.
     *
     * @param executionData The ExecutionData rep the new execution in case it was opened or changed
     */
    private void onExecutionOpened(ExecutionData executionData) {
        // Flushes data gathered before the execution opened under the new id, then resets to the
        // anonymous context before recurring flushes begin.
        flushFootprints(executionData.getExecutionId());

        // Also starts the timer on every open; repeated starts rely on RecurrentTimer tolerating
        // them.
        recurrentTimer.start();
    }

    /**
     * Logic to be invoked when execution id is being changed.
     * Flushes footprints for new execution id, and starts the recurrent flush footprints timer.
     *
     * @param oldExecutionData The ExecutionData to rep the old execution in case it was closed or changed
     * @param newExecutionData The ExecutionData to rep the new execution in case it was opened or changed
     */
    private void onExecutionChanged(ExecutionData oldExecutionData, ExecutionData newExecutionData) {
        // Only the new execution id is used; footprints gathered under the old execution are
        // reported under the new one.
        flushFootprints(newExecutionData.getExecutionId());

        recurrentTimer.start();
    }

    /**
     * Logic to be invoked when execution id is being closed.
     * Cancels the recurrent flush footprints timer, and flushes footprints.
     *
     * @param currentExecutionData The ExecutionData rep the current execution in case it was closed
     */
    private void onExecutionClosed(ExecutionData currentExecutionData) {
        // Cancelled before the final flush so a timer tick cannot race it and report under a null
        // id after the execution closed.
        recurrentTimer.cancel();
        flushFootprints(currentExecutionData.getExecutionId());
    }


    /**
     * Flushes the footprints.
     * Get the current raw footprints for the given execution id, add them to the buffer,
     * and reset the footprints map to the anonymous context.
     * This method is synchronized to avoid concurrency issues.
     *
     * @param executionId the execution id to flush the footprints for.
     */
    synchronized void flushFootprints(String executionId) {
        // executionId may be null when called by the timer or the no-argument overload.
        LOGGER.debug("flushFootprints for executionId: {}", executionId);
        // Reads and resets in one call, and this method is synchronized, so two flushes cannot
        // send the same hits twice.
        RawFootprintsRequest footprintsRequest = codeCoverageManagerNgV1.getRawFootprintsRequestAndResetToAnonymousContext(executionId);

        addDataToFootprintsBuffer(footprintsRequest);
    }

    /**
     * Flushes the footprints with no execution id.
     * Get the current raw footprints, add them to the buffer, and reset the footprints to the anonymous context.
     * This method is synchronized to avoid concurrency issues.
     */
    synchronized void flushFootprints() {
        // Holds this object's lock, so the call into the synchronized overload re-enters it rather
        // than blocking.
        flushFootprints(null);
    }

    /*
      Working with Thread footprints
     */

    /**
     * Logic to be invoked when a span is ended.
     *
     * @param properlyHandledEndSpanEvent the event that represents a span that is ended.
     */
    void onSpanEnd(SpanTracker.ProperlyHandledEndSpanEvent properlyHandledEndSpanEvent) {
        // Only spans reported as properly handled reach here; each one flushes the footprints of
        // its own test id.
        flushThreadFootprints(properlyHandledEndSpanEvent.getTestId());
    }

    /**
     * Flushes the footprints for the given testId.
     * Get the current raw footprints for the given testId and add them to the buffer.
     * This method is synchronized to avoid concurrency issues.
     *
     * @param testId the test id to flush the footprints for.
     */
    synchronized void flushThreadFootprints(TestId testId) {
        LOGGER.debug("flushFootprints for testId: {}", testId);
        // A null or empty result is dropped by addDataToFootprintsBuffer, so spans with no hits
        // send nothing.
        addDataToFootprintsBuffer(codeCoverageManagerNgV1.getThreadRawFootprintsRequestAndCleanMap(testId));
    }

    /*
        Other footprints related methods
       */

    /**
     * Updates the configuration settings of the footprints controller.
     * Updates the recurrent timer to use the new footprints collect interval.
     *
     * @param footprintsSettings the new footprints settings.
     */
    @Override
    protected void updateConfiguration(FootprintsSettings footprintsSettings) {
        super.updateConfiguration(footprintsSettings);
        // The timer is reloaded with the new interval after the settings are stored, so isIgnored
        // already uses the new flags.
        recurrentTimer.updateIntervalMsAndReload(footprintsSettings.getFootprintsCollectIntervalMS());
    }

    /**
     * A FunctionalExecutionStateListener that listens to execution state changes.
     * Delegates the execution state changes to the given functions.
     */
    private static class ApplicationServerFootprintsControllerExecutionStateStateListener extends ExecutionStateListener.FunctionalExecutionStateListener {

        private ApplicationServerFootprintsControllerExecutionStateStateListener(Consumer<ExecutionData> onExecutionOpenedFunc, BiConsumer<ExecutionData, ExecutionData> onExecutionChangedFunc, Consumer<ExecutionData> onExecutionClosedFunc) {
            super(onExecutionOpenedFunc, onExecutionChangedFunc, onExecutionClosedFunc);
        }
    }
}
