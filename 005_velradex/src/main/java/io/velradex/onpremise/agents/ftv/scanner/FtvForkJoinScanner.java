/*
 * Runs one scan of the agent's classes. It reports the agent start, then asks the backend whether
 * a build with this checksum was already submitted. If not, it scans files on the common fork-join
 * pool. Meanwhile a map-builder thread reads class signatures from a bounded queue, and a metrics
 * thread reads scan metrics from an unbounded queue. When the scan task ends, poison-pill entries
 * mark the end of the queues, and the current thread's interrupt flag is set so the loop exits.
 */
package io.velradex.onpremise.agents.ftv.scanner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildStatusData;
import io.velradex.onpremise.agents.ftv.proxies.BuildStatusServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.config.FtvScannerConfigurationCreator;
import io.velradex.onpremise.agents.ftv.scanner.config.FtvScannerDescriptorCreator;
import io.velradex.onpremise.agents.ftv.scanner.config.model.FtvScannerConfiguration;
import io.velradex.onpremise.agents.ftv.scanner.internal.BuildMapsGimp;
import io.velradex.onpremise.agents.ftv.scanner.internal.FilesScanningTask;
import io.velradex.onpremise.agents.ftv.scanner.internal.ForkJoinTaskExecutor;
import io.velradex.onpremise.agents.ftv.scanner.internal.MetricsCollector;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;

public class FtvForkJoinScanner implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(FtvForkJoinScanner.class);

    private final AgentEnvironment agentEnv;

    /**
     * The null check runs before Try.of, so only the constructor call is wrapped in the returned
     * Try.
     */
    public static Try<FtvForkJoinScanner> create(AgentEnvironment anAgentEnvironment) {
        LOG.debug("creating a new fork-join FTV scanner");
        Assert.notNull(anAgentEnvironment, "agent environment must not be null");
        return Try.of(() -> new FtvForkJoinScanner(anAgentEnvironment));
    }

    private FtvForkJoinScanner(AgentEnvironment newAgentEnvironment) {
        this.agentEnv = newAgentEnvironment;
    }

    /**
     * The main entry-point for the scanner. Runs the required services, scans the sources, collects metrics,
     * and terminates when the scan is done.
     */
    @Override
    public void run() {
        // Runs once, before the loop, so the lifecycle start event and remote configuration happen
        // even when the status fetch below fails.
        reportStartToBackend();

        LOG.info(SlMarkers.ALWAYS_PRINT, "executing ftv code scanning");

        // Each path through the body either returns or sets the interrupt flag, so the body runs
        // at most once; if the thread is already interrupted on entry, nothing is scanned and only
        // the final message is logged.
        while (!Thread.currentThread().isInterrupted()) {

            // get the scan status from backend
            final Try<BuildStatusData> buildScanStatus = new BuildStatusServiceProxy(agentEnv).getBuildScanStatus();
            // Returning here skips the whole scan, and no worker threads have been started yet.
            if (buildScanStatus.isFailure()){
                LOG.warn(SlMarkers.ALWAYS_PRINT, "skipping the build due to scan status fetch failure: " + buildScanStatus.getException().getMessage() );
                return;
            }

            if (buildScanStatus.get().isSubmitted()){
                LOG.info("build with the same checksum was already submitted, skipping");
                return;
            }

            //start scanning
            long start = System.currentTimeMillis();

            // Capacity of the signatures queue; a LinkedBlockingQueue with this capacity stops
            // accepting signatures once it holds this many.
            int bufferSize = calculateBufferSize();

            BlockingQueue<ClassSignature> signaturesQueue = new LinkedBlockingQueue<>(bufferSize);
            // The metrics queue has no capacity limit, so ScanContext.addMetric never waits for
            // free space.
            BlockingQueue<ScanMetric> metricsQueue = new LinkedBlockingQueue<>();//unbounded

            ScanContext scanContext = new ScanContext(signaturesQueue, metricsQueue);

            //start a thread which creates the buildsmap and sends to backend.
            Thread mapBuilderThread = new Thread(new BuildMapsGimp(agentEnv, scanContext.getSignaturesQueue()));
            mapBuilderThread.start();

            //start a thread which collects and sends metrics
            Thread metricsCollectorThread = new Thread(new MetricsCollector(scanContext.getMetricsQueue()));
            metricsCollectorThread.start();

            // The shared common pool is used rather than a new pool, so nothing here needs to be
            // shut down afterwards.
            ForkJoinPool pool = ForkJoinPool.commonPool();
            FilesScanningTask task = new FilesScanningTask(agentEnv, scanContext, new ForkJoinTaskExecutor());

            // invoke blocks until the task completes, so the join that follows returns the already
            // computed result.
            pool.invoke(task);

            //execution of scan done
            Try<Boolean> aTry = task.join();

            // publish poison pill to the signatures queue and the metrics queue
            try{
                // The signatures pill is sent only after a successful scan; on failure the map
                // builder thread is interrupted instead. The metrics pill is always sent and
                // carries the scan start time.
                if (!aTry.isFailure()) {
                    signaturesQueue.put(createPoisonPill());
                }
                metricsQueue.put(new ScanMetric(ScanMetricType.PoisonPill, start));
            } catch (InterruptedException exc){
                // The interrupt is only logged; the failure check below still runs.
                LOG.warn(SlMarkers.ALWAYS_PRINT, "scanning process termination interrupted ", exc);
            }

            if (aTry.isFailure()) {
                LOG.warn(SlMarkers.ALWAYS_PRINT, "ftv code scanning failed: " + aTry.getException().getMessage());
                mapBuilderThread.interrupt();
                // Setting the flag here is redundant with the return, but it leaves the caller's
                // thread marked as interrupted.
                Thread.currentThread().interrupt();
                return;
            }

            // Setting the interrupt flag ends the loop after one successful scan; the flag is
            // still set on the calling thread when run returns.
            Thread.currentThread().interrupt();
        }

        LOG.info(SlMarkers.ALWAYS_PRINT, "FTV code scanning accomplished");

    }

    /**
     * required size of the blocking queue between the scanner task and the build map creator.
     */
    private int calculateBufferSize() {
        // Both properties must hold integers; parseInt throws NumberFormatException on a missing
        // or non-numeric value, and the exception leaves run. batchSize must be at least one,
        // because LinkedBlockingQueue rejects a smaller capacity.
        int batchSize = Integer.parseInt(agentEnv.getProperty("sl.buildMapBatchSize"));
        int signatureScanBufferSizeFactor = Integer.parseInt(agentEnv.getProperty("sl.scanSizeBufferFactor"));

        int bufferSize = batchSize * signatureScanBufferSizeFactor;
        // Examples: batch 100 and factor 5 give 500; factor 1 gives 100, which is not above batch,
        // so 100; factor 0, or an overflowing negative product, falls back to 100.
        if (bufferSize <= 0 || bufferSize <= batchSize) {
            bufferSize = batchSize;
        }
        return bufferSize;
    }

    /**
     * The pill is recognised only by its class name; every other field keeps its default value.
     */
    private ClassSignature createPoisonPill() {
        ClassSignature poisonPillSig = new ClassSignature();
        poisonPillSig.setClassName("PoisonPill");
        return poisonPillSig;
    }

    private void reportStartToBackend() {

        // The configuration object is shared by the lifecycle controller and the remote handler,
        // so remote settings are applied to it before the start event is sent.
        FtvScannerConfiguration cfg = new FtvScannerConfigurationCreator(agentEnv).create();

        // initialize lifecycle controller
        AgentLifeCycle.initEventController(new FtvScannerDescriptorCreator(agentEnv), cfg);

        // try to configure the agent from remote
        RemoteConfigurationHandler<FtvScannerConfiguration> cfgHandler = new RemoteConfigurationHandler<>(cfg);
        cfgHandler.execute();

        // send start event
        AgentLifeCycle.notifyStart(false);
    }

}
