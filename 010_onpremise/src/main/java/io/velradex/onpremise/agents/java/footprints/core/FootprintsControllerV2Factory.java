package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionsResolver;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2Factory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetryCollector;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetrySettings;

/**
 * Factory class for creating V2 footprint controllers.
 */
public final class FootprintsControllerV2Factory {

    /**
     * Creates the appropriate footprints controller (for application server or test).
     *
     * @param configurationData         - holds configuration information
     * @param codeCoverageManagerNgV1   - the code coverage manager
     * @param testIdTracker             - observable object that contains the current TestId
     * @param timeClockDispatcher       - provides the timestamp for messages sent to the platform
     * @param agentEventsController     - used for accessing context propagation telemetry
     * @param otelExclusionsManager     - determines which otel span should be excluded from code coverage collection
     * @param codeCoverageContextFactory - creates code coverage context from provided data
     * @return footprints controller
     */
    public static <T extends ConfigurationData> FootprintsControllerApi<T> createFootprintsController(
            T configurationData, ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
            TestIdTracker testIdTracker, TimeClockDispatcher timeClockDispatcher, AgentEventsController agentEventsController,
            OtelExclusionsManager otelExclusionsManager, CodeCoverageContextFactory codeCoverageContextFactory) {
        // init footprints controller event notifier
        AgentInternalEventsNotifier agentInternalEventsNotifier = new AgentInternalEventsNotifier();

        // creates an execution state tracker
        ActiveExecutionTracker activeExecutionTracker = new ActiveExecutionTracker(configurationData);
        // The same tracker's state proxy feeds the ExecutionsResolver below, so the resolver and
        // the controller see one execution state.
        ExecutionStateTracker executionStateTracker = new ExecutionStateTracker(activeExecutionTracker);

        // create execution resolver by execution tracker + bridge to footprint controller by events
        final ExecutionsResolver executionsResolver = new ExecutionsResolver(
                configurationData.getLabId(), activeExecutionTracker.getExecutionStateProxy(),
                configurationData.getExecutionResolverSettings(), agentInternalEventsNotifier);

        // All components share one AgentInternalEventsNotifier; span-end events published there
        // are what the application server controller listens for.
        FootprintsSubmissionControllerV2 footprintsSubmissionControllerV2 =
                FootprintsSubmissionControllerV2Factory.createFootprintSubmissionControllerV2(configurationData, agentInternalEventsNotifier);

        // SpanTracker is set up statically here before any controller exists, and it reports span
        // ends only through the shared notifier.
        SpanTracker.init(codeCoverageManagerNgV1, otelExclusionsManager, agentInternalEventsNotifier);

        ContextPropagationTelemetrySettings contextPropagationTelemetrySettings = configurationData.getContextPropagationTelemetry();

        // The raw controller owns submission: every controller built below buffers into it, and it
        // resolves executions through executionsResolver.
        RawFootprintsController rawFootprintsController = new RawFootprintsController(footprintsSubmissionControllerV2, executionsResolver, agentInternalEventsNotifier);

        ContextPropagationTelemetryCollector contextPropagationTelemetryCollector = new ContextPropagationTelemetryCollector(
                contextPropagationTelemetrySettings, timeClockDispatcher, agentEventsController, agentInternalEventsNotifier);

        // The codeCoverageContextFactory and the notifier are passed on; only the notifier is
        // used, and only for the anonymous-execution controller.
        return createFootprintsController(testIdTracker, configurationData, codeCoverageManagerNgV1, rawFootprintsController, executionStateTracker,
                contextPropagationTelemetryCollector, codeCoverageContextFactory, agentInternalEventsNotifier);
    }


    /**
     * Creates and returns an appropriate FootprintsController object w.r.t provided parameters.
     * For an anonymous execution (application server agent) an ApplicationServerFootprintsController is created,
     * which flushes footprints recurrently and on execution changes.
     * Otherwise a TestRunnerFootprintsController is created, which listens to test id changes
     * and flushes footprints after each test id change.
     *
     * @param testIdTracker           - observable object that contains the current TestId
     * @param configurationData       - holds configuration information
     * @param codeCoverageManagerNgV1 - the code coverage manager
     * @param rawFootprintsController - controls raw footprints flushes
     * @param executionStateTracker   - tracks the current execution id
     * @return footprint controller object
     */
    private static <T extends ConfigurationData> FootprintsControllerApi<T> createFootprintsController(
            TestIdTracker testIdTracker, ConfigurationData configurationData,
            ICodeCoverageManagerNgV1 codeCoverageManagerNgV1, RawFootprintsController rawFootprintsController,
            ExecutionStateTracker executionStateTracker, ContextPropagationTelemetryCollector contextPropagationTelemetryCollector,
            CodeCoverageContextFactory codeCoverageContextFactory,
            AgentInternalEventsNotifier agentInternalEventsNotifier) {
        FootprintsSettings footprintsSettings = configurationData.getFootprintsSettings();
        // Anonymous executions get execution-driven and timed flushes; all others get flushes
        // driven by test id changes only.
        if (configurationData.isAnonymousExecution()) {
            return new ApplicationServerFootprintsController<>(
                    footprintsSettings,
                    codeCoverageManagerNgV1,
                    rawFootprintsController,
                    executionStateTracker,
                    contextPropagationTelemetryCollector, agentInternalEventsNotifier);

        } else {
            // The execution tracker and telemetry collector built above are not given to this
            // controller, so they are never started here.
            return new TestRunnerFootprintsController<>(footprintsSettings, testIdTracker, codeCoverageManagerNgV1, rawFootprintsController);
        }
    }

    private FootprintsControllerV2Factory() {
        // Throws even when called by reflection, so the class only offers static factory methods.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
