package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * Base for controllers that drain hits from the code coverage manager into a footprints buffer;
 * subclasses decide which execution is current and what happens on shutdown.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class FootprintsController<T extends ConfigurationData> implements FootprintsControllerApi<T>, ActiveExecutionListener {

    private static Logger LOG = LogFactory.getLogger(FootprintsController.class);

    private CodeCoverageManager codeCoverageManager;
    private ConfigurationData configuration;
    private ActiveExecutionTracker executionTracker;
    private FootprintsBuffer footprintsBuffer;
    // time interval over which the current hits were collected
    private Interval ftpsCollectInterval = new Interval();
    /**
     * Starts false, so isInitFootprints reports true until a subclass calls setInitFootprintsDone.
     */
    private boolean initFootprintsDone = false;

    public FootprintsController(CodeCoverageManager codeCoverageManager,
                                ConfigurationData configuration)
    {
        // The buffer is built from the same configuration, so both start with identical settings.
        this(codeCoverageManager, configuration, new FootprintsBuffer(configuration));
    }

    protected FootprintsController(CodeCoverageManager codeCoverageManager,
                                   ConfigurationData configuration,
                                   FootprintsBuffer footprintsBuffer)
    {
        this.codeCoverageManager = codeCoverageManager;
        this.configuration = configuration;
        this.footprintsBuffer = footprintsBuffer;
        // The tracker receives this controller as its listener before subclass construction
        // finishes, so callbacks must not rely on subclass fields yet.
        executionTracker = new ActiveExecutionTracker(configuration, this);
    }

    @Override
    public void shutDown() {
        // The tracker is stopped before the subclass hook runs.
        executionTracker.shutDown();
        onShutdown();
    }

    protected abstract void onShutdown();

    /**
     * An extension point for finding the current execution for which hits should be collected.
     * The actual implementation depends on the controller type.
     */
    abstract ExecutionDescriptor getCurrentExecution();

    /**
     * Moves the coverage hits collected so far from the code coverage manager to the footprints buffer,
     * which handles them according to the given handling instruction.
     * @param testName - name of the currently running test
     * @param execution - currently running execution for which coverage hits should be collected
     * @param initFootprints - determines whether those are the initial footprints
     * @param handling - instruction for footprints buffer on how to handle the given footprints
     */
    protected void moveHitsToBuffer(String testName, ExecutionDescriptor execution, boolean initFootprints, FootprintsBuffer.Handling handling) {
        // The interval is closed before the hits are read, so the request carries the span they
        // were collected over.
        ftpsCollectInterval.end();
        try {
            // Both reads clear the manager; hits read here and then lost to an exception are not
            // collected again.
            List<MethodData> methodsHits = codeCoverageManager.getMethodHitsAndClear().getHittedMethods();
            List<FileLinesHits> linesHits = codeCoverageManager.getLineHitsAndClear().getFilesLinesHits();

            if (methodsHits.isEmpty() && linesHits.isEmpty()) {
                LOG.info("No new code coverage was collected since last hits processing");
            }
            else {
                LOG.info("Adding {} footprints to buffer: {} methodHits, {} lineHits, test:'{}', execution:'{}', handling:{}",
                        initFootprints? "init": "", methodsHits.size(), linesHits.size(), testName, execution, handling);

                // The interval is cloned because the same instance is restarted below and would
                // otherwise change under the buffered request.
                footprintsBuffer.addFootprints(new AddFootprintsRequest(ftpsCollectInterval.clone(), methodsHits, linesHits,
                            execution, testName, initFootprints),
                        handling == FootprintsBuffer.Handling.shutdown);
            }

            // Final sending runs even when no new hits arrived, so shutdown and collectAndSend
            // still flush what the buffer already holds.
            if (handling == FootprintsBuffer.Handling.shutdown || handling == FootprintsBuffer.Handling.collectAndSend) {
                footprintsBuffer.sendFinalFootprints(handling == FootprintsBuffer.Handling.shutdown);
            }

        } catch (Exception e) {
            LOG.error("Error while trying to send hits to the buffer. Error:", e);
        }
        // Runs after the catch, so the next collection interval starts even when moving hits
        // failed.
        ftpsCollectInterval.start();
    }

    /**
     * Clear all coverage hits collected so far by agent, to start fresh
     */
    protected void clearHits() {
        codeCoverageManager.clearHits();
        // Restarting the interval keeps the next batch's time span aligned with the cleared hits.
        getFtpsCollectInterval().start();
    }

    // An extension point for specifying whether coverage hits should be collected as initFootprints
    protected boolean isInitFootprints() {
        return !initFootprintsDone;
    }

    protected void setInitFootprintsDone() {
        this.initFootprintsDone = true;
    }

    /**
     * Extension point to decide whether init footprints should be dropped instead of being sent.
     * @return true if the configuration disables sending init footprints
     */
    protected boolean shouldDropInitFootprints() {
        return !configuration.isSendInitFootprints();
    }

    // An extension point for checking whether we found any active execution for which fps should be sent
    protected boolean hasCurrentExecution() {
        return getCurrentExecution() != null;
    }

    /**
     * Applies given configuration to the footprints buffer
     * @param configuration
     */
    @Override
    public void onConfigurationChanged(T configuration) {
        footprintsBuffer.onConfigurationChanged(configuration);
    }
}
