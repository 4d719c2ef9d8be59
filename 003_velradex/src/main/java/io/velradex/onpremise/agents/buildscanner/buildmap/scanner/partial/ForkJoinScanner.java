/*
 * Runs one code scan end to end. It creates a bounded signature queue and an unbounded metrics
 * queue, starts a sender thread and a metrics thread to drain them, and runs the file scanning
 * task on the common fork-join pool. After the task finishes, a sentinel is pushed onto each queue
 * so both consumers stop, and the method waits for the sender. The returned flag is the scan
 * task's own result, forced to false by any exception on this thread.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal.FilesScanningTask;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal.ForkJoinTaskExecutor;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.MetricsCollector;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;

public class ForkJoinScanner {

    private static final Logger LOG = LogFactory.getLogger(ForkJoinScanner.class);

    private final ScanModeArguments scanArguments;
    private final ScanConfigurationInfo scanConfigurationInfo;
    private final GitController gitController;

    public ForkJoinScanner(ScanModeArguments scanArguments, ScanConfigurationInfo configurationInfo, GitController gitController) {
        this.scanArguments = scanArguments;
        this.scanConfigurationInfo = configurationInfo;
        this.gitController = gitController;
    }

    public boolean execute() {

        LOG.info(SlMarkers.ALWAYS_PRINT, "executing code scanning");
        long start = System.currentTimeMillis();
        boolean succeded = false;
        ScanContext scanContext = null;
        // Set once both sentinels are queued on the normal path, so the finally block does not
        // queue them a second time.
        boolean pillsQueued = false;

        try {
            scanContext = createScanContext();

            // Started before the scan so the bounded signature queue is drained while it fills.
            Thread senderThread = new Thread(new BuildMapsGimp(scanConfigurationInfo, scanArguments,
                    scanContext.getSignaturesQueue(), gitController));
            senderThread.start();

            Thread metricsCollectorThread = new Thread(new MetricsCollector(scanContext.getMetricsQueue()));
            metricsCollectorThread.start();

            ForkJoinPool pool = ForkJoinPool.commonPool();
            FilesScanningTask task = new FilesScanningTask(scanConfigurationInfo, scanArguments, scanContext, new ForkJoinTaskExecutor());
            // invoke blocks until the whole task tree completes, so join below returns the
            // finished result immediately.
            pool.invoke(task);
            // Only the scan task decides this value. A send failure ends the sender thread without
            // changing it.
            succeded = task.join().isSuccess();
            LOG.debug(SlMarkers.ALWAYS_PRINT, succeded ? "code scanning finished successfully" : "code scanning failed");

            // Queued after the scan, so the sentinel sits behind every signature. put may block
            // while the queue is full.
            scanContext.getSignaturesQueue().put(createPoisonPill());
            scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.POISON_PILL, start));
            pillsQueued = true;

            LOG.debug("waiting to finish sending build map...");
            // Only the sender is awaited; the metrics thread is left to stop on its own sentinel.
            senderThread.join();
            LOG.debug("sending build map finished");

        } catch (InterruptedException e) {
            LOG.error(SlMarkers.ALWAYS_PRINT, "code scanning InterruptedException", e);
            succeded = false;
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.error(SlMarkers.ALWAYS_PRINT, "code scanning exception", e);
            succeded = false;
        } finally {
            // On any early failure after the queues exist, the consumers still get their sentinels
            // so they can finish.
            if (scanContext != null && !pillsQueued) {
                queuePoisonPills(scanContext, start);
            }
        }

        LOG.info(SlMarkers.ALWAYS_PRINT, "code scanning & sending accomplished with result {} in {} ms",
                succeded ? "SUCCESS" : "FAILURE", System.currentTimeMillis() - start);

        return succeded;
    }

    @NotNull
    private ScanContext createScanContext() {
        int bufferSize = calculateBufferSize();
        BlockingQueue<ClassSignature> signaturesQueue = new LinkedBlockingQueue<>(bufferSize);
        BlockingQueue<ScanMetric> metricsQueue = new LinkedBlockingQueue<>();
        return new ScanContext(signaturesQueue, metricsQueue);
    }

    /**
     * Capacity is batch size times factor, but never less than one batch. Batch 100 with factor 5
     * gives 500; a factor of 0 or 1, or a product that overflows to a negative value, gives 100.
     */
    private int calculateBufferSize() {
        int batchSize = scanConfigurationInfo.getBuildMapBatchSize();
        int signatureScanBufferSizeFactor = scanConfigurationInfo.getSignatureScanBufferSizeFactor();
        int bufferSize = batchSize * signatureScanBufferSizeFactor;
        if(bufferSize <= 0 || bufferSize <= batchSize) {
            bufferSize = batchSize;
        }
        return bufferSize;
    }

    private void queuePoisonPills(ScanContext scanContext, long start) {
        // Clears the interrupt flag first so put can wait for space instead of failing at once,
        // and re-sets it afterwards.
        boolean interrupted = Thread.interrupted();
        try {
            scanContext.getSignaturesQueue().put(createPoisonPill());
        } catch (InterruptedException e) {
            interrupted = true;
        }
        // offer suffices because the metrics queue is unbounded, so it does not block.
        scanContext.getMetricsQueue().offer(new ScanMetric(ScanMetricType.POISON_PILL, start));
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Consumers recognise the sentinel by its class name alone.
     */
    private ClassSignature createPoisonPill() {
        ClassSignature poisonPillSig = new ClassSignature();
        poisonPillSig.setClassName("PoisonPill");
        return poisonPillSig;
    }
}
