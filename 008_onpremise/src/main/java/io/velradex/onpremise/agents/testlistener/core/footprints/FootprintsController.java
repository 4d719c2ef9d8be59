/*
 * Moves coverage hits from a CodeCoverageManager into a FootprintsBuffer, tagging each batch with
 * a test name and an execution. Subclasses supply getCurrentExecution and onShutdown. The
 * constructor creates an ActiveExecutionTracker and registers this controller as its listener.
 * ftpsCollectInterval is ended before each drain and restarted after it, so each batch records the
 * window since the previous drain. initFootprintsDone marks whether the first batch has already
 * been treated as init footprints.
 */
package io.velradex.onpremise.agents.testlistener.core.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.Interval;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.testlistener.core.ActiveExecutionListener;
import io.velradex.onpremise.agents.testlistener.core.ActiveExecutionTracker;
import io.velradex.onpremise.agents.testlistener.core.FootprintsManager;
import io.velradex.onpremise.agents.testlistener.core.footprints.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.testlistener.core.footprints.buffer.FootprintsBuffer;
import io.velradex.onpremise.agents.testlistener.core.footprints.buffer.FootprintsBuffer.Handling;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @EqualsAndHashCode @ToString
public abstract class FootprintsController implements FootprintsControllerApi, ActiveExecutionListener {

    /**
     * Logs under the FootprintsManager class, not under this class.
     */
    private static Logger LOG = LogFactory.getLogger(FootprintsManager.class);

    private CodeCoverageManager codeCoverageManager;
    private ConfigurationData configuration;
    private ActiveExecutionTracker executionTracker;
    private FootprintsBuffer footprintsBuffer;
    private Interval ftpsCollectInterval = new Interval();
    private boolean initFootprintsDone = false;

    public FootprintsController(CodeCoverageManager codeCoverageManager, ConfigurationData configuration) {
        this(codeCoverageManager, configuration, new FootprintsBuffer(configuration));
    }

    protected FootprintsController(CodeCoverageManager codeCoverageManager, ConfigurationData configuration, FootprintsBuffer footprintsBuffer) {
        this.codeCoverageManager = codeCoverageManager;
        this.configuration = configuration;
        this.footprintsBuffer = footprintsBuffer;
        this.executionTracker = new ActiveExecutionTracker(configuration, this);
    }

    /**
     * The tracker is stopped before the subclass hook runs.
     */
    public void shutDown() {
        executionTracker.shutDown();
        onShutdown();
    }

    protected abstract void onShutdown();

    // Should be overridden by subclasses
    abstract ExecutionDescriptor getCurrentExecution();

    protected void moveHitsToBuffer(String testName, ExecutionDescriptor execution, boolean initFootprints, Handling handling) {
        // Closes the window before reading the hits, so the interval covers exactly the hits being
        // drained.
        ftpsCollectInterval.end();
        try {
            // The AndClear calls reset the counters, so the next drain only sees hits recorded
            // after this point.
            List<MethodData> methodsHits = codeCoverageManager.getMethodHitsAndClear().getHittedMethods();
            List<FileLinesHits> linesHits = codeCoverageManager.getLineHitsAndClear().getFilesLinesHits();

            // When both lists are empty no request is buffered, but the final send below still
            // runs for shutdown and collectAndSend.
            if (methodsHits.isEmpty() && linesHits.isEmpty() == true) {
                LOG.info("No new code coverage was collected since last hits processing");
            } else {
                LOG.info("Adding {} footprints to buffer: {} methodHits, {} lineHits, test:'{}', execution:'{}', handling:{}",
                        initFootprints ? "init" : "", methodsHits.size(), linesHits.size(), testName, execution, handling);

                // The interval is cloned because it is restarted at the end of this method, and
                // the request must keep the closed window. The second argument is true only on
                // shutdown.
                footprintsBuffer.addFootprints(new AddFootprintsRequest(ftpsCollectInterval.clone(), methodsHits, linesHits, execution, testName, initFootprints),
                                               handling == Handling.shutdown);
            }

            // Any other handling only buffers the hits and leaves sending to the buffer.
            if (handling == Handling.shutdown ||
                handling == Handling.collectAndSend) {
                footprintsBuffer.sendFinalFootprints(handling == Handling.shutdown);
            }

        } catch (Exception e) {
            // The failure is logged and swallowed, so the window is still restarted and the caller
            // never sees the exception.
            LOG.error("Error while trying to send hits to the buffer. Error:", e);
        }

        // This runs on every path, including empty hits and errors.
        ftpsCollectInterval.start();
    }

    protected void clearHits() {
        codeCoverageManager.clearHits();
    }

    /**
     * Stays true until one of the setInitFootprintsDone methods marks the first batch as done.
     */
    protected boolean isInitFootprints() {
        return initFootprintsDone == false;
    }

    protected void setInitFootprintsDone() {
        initFootprintsDone = true;
    }

    // Lombok skips this setter because the no-arg overload above shares its name
    public void setInitFootprintsDone(boolean initFootprintsDone) {
        this.initFootprintsDone = initFootprintsDone;
    }

    /**
     * This is the inverse of the configuration flag, so sendInitFootprints=false means init
     * batches are dropped.
     */
    protected boolean shouldDropInitFootprints() {
        return !configuration.isSendInitFootprints();
    }

    protected boolean hasCurrentExecution() {
        return getCurrentExecution() != null;
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        // Only the buffer receives the new configuration. The configuration field read by
        // shouldDropInitFootprints keeps the value passed to the constructor.
        footprintsBuffer.onConfigurationChanged(configuration);
    }

}
