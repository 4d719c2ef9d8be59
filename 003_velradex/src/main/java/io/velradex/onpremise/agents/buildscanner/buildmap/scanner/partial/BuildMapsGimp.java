/*
 * Consumes class signatures from a shared blocking queue on its own thread, groups them into
 * batches of the configured size, and uploads each batch as a numbered part. Signatures sharing a
 * class name within one batch are merged into a single entry before sending. A sentinel signature
 * named "PoisonPill" marks the end of input: any partial batch is flushed, then an end status
 * carrying the part count and elapsed time is sent. Any failure instead sends a failed end status
 * and rethrows, which ends the thread.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.BuildScanDataServiceProxy;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.BuildScanEndServiceProxy;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildMapsGimp implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(BuildMapsGimp.class);

    protected final ScanConfigurationInfo scanConfigurationInfo;
    protected final ScanModeArguments scanModeArguments;
    protected final BlockingQueue<ClassSignature> signaturesQueue;

    private final int buildMapsBatchSize;
    private final BuildScanDataServiceProxy buildScanDataServiceProxy;
    private final BuildScanEndServiceProxy buildScanEndServiceProxy;

    /**
     * Builds both service proxies from the configured token, server and proxy settings; only the
     * data proxy receives the git controller.
     */
    public BuildMapsGimp(ScanConfigurationInfo scanConfigurationInfo,
                         ScanModeArguments scanModeArguments,
                         BlockingQueue<ClassSignature> aSignaturesSendingQueue,
                         GitController gitController) {
        Preconditions.checkNotNull(aSignaturesSendingQueue, "illegal null class-signatures sending queue");
        this.scanConfigurationInfo = scanConfigurationInfo;
        this.scanModeArguments = scanModeArguments;
        this.signaturesQueue = aSignaturesSendingQueue;
        this.buildMapsBatchSize = scanConfigurationInfo.getBuildMapBatchSize();
        this.buildScanDataServiceProxy = new BuildScanDataServiceProxy(scanConfigurationInfo.getToken(),
                scanConfigurationInfo.getServer(),
                scanConfigurationInfo.getProxy(),
                scanModeArguments, gitController);
        this.buildScanEndServiceProxy = new BuildScanEndServiceProxy(scanConfigurationInfo.getToken(),
                scanConfigurationInfo.getServer(),
                scanConfigurationInfo.getProxy(),
                scanModeArguments);
    }

    /**
     * Takes ready-made proxies, so their behaviour can be supplied from outside.
     */
    public BuildMapsGimp(ScanConfigurationInfo scanConfigurationInfo,
                         ScanModeArguments scanModeArguments,
                         BlockingQueue<ClassSignature> aSignaturesSendingQueue,
                         BuildScanDataServiceProxy buildScanDataServiceProxy,
                         BuildScanEndServiceProxy buildScanEndServiceProxy) {
        Preconditions.checkNotNull(aSignaturesSendingQueue, "illegal null class-signatures sending queue");
        this.scanConfigurationInfo = scanConfigurationInfo;
        this.scanModeArguments = scanModeArguments;
        this.signaturesQueue = aSignaturesSendingQueue;
        this.buildMapsBatchSize = scanConfigurationInfo.getBuildMapBatchSize();
        this.buildScanDataServiceProxy = buildScanDataServiceProxy;
        this.buildScanEndServiceProxy = buildScanEndServiceProxy;
    }

    @Override
    public void run() {
        // Counts parts already handed to the data proxy; the end status reports this number.
        int partNum = 0;
        long start = System.currentTimeMillis();

        while (true) {

            ArrayList<ClassSignature> batch = new ArrayList<>(buildMapsBatchSize);
            try {
                for (int i = 0; i < buildMapsBatchSize; i++) {
                    // Blocks until a signature arrives, so the loop leaves only on the sentinel or
                    // on an exception.
                    ClassSignature signature = signaturesQueue.take();
                    // Any signature with the sentinel class name ends the run, and the sentinel
                    // itself is never added to a batch.
                    if ("PoisonPill".equals(signature.getClassName())) {

                        // Flushes the remainder. With a batch size of 100 and 250 signatures,
                        // parts 1 and 2 hold 100 each, part 3 holds 50, and the end status reports
                        // 3.
                        if (batch.size() > 0) {
                            partNum++;
                            buildScanDataPartAndSend(partNum, batch);

                        }
                        buildScanEndServiceProxy.sendScanEndStatus(true, partNum, System.currentTimeMillis() - start, "successful scan");
                        return;
                    }
                    batch.add(signature);
                }

                // Reached only when the batch filled completely without meeting the sentinel.
                partNum++;
                buildScanDataPartAndSend(partNum, batch);

            } catch (Exception e) {

                // Catches send failures from buildScanDataPartAndSend and interruption during
                // take. Either way the server gets a failed end status with the parts sent so far.
                LOG.error(SlMarkers.ALWAYS_PRINT, "sending build map failed ", e);
                buildScanEndServiceProxy.sendScanEndStatus(false, partNum, System.currentTimeMillis() - start, e.getMessage());

                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A failed Try becomes an exception so run's catch block reports the scan as failed.
     */
    private void buildScanDataPartAndSend(int partNum, ArrayList<ClassSignature> batch) {
        BuildScanData buildScanData = processBatch(batch);
        Try<Boolean> sendTry = buildScanDataServiceProxy.sendBuildScanData(buildScanData, partNum);
        if (sendTry.isFailure()) {
            throw new RuntimeException(sendTry.getException());
        }
    }

    /**
     * Keeps the first signature seen for each class name as the stored object and appends later
     * ones' methods and lines into it, so that first instance is mutated. For example, two entries
     * for class A with lines {1} and {2} become one entry holding both.
     */
    BuildScanData processBatch(List<ClassSignature> classSignatures) {
        BuildScanData scanData = new BuildScanData();

        for (ClassSignature classSignature : classSignatures) {
            String className = classSignature.getClassName();
            if (!scanData.getClassSignatures().containsKey(className)) {
                scanData.getClassSignatures().put(className, classSignature);

            } else {
                ClassSignature existedSignature = scanData.getClassSignatures().get(className);
                existedSignature.addMethods(classSignature.getMethods());
                existedSignature.getLines().addAll(classSignature.getLines());
            }

        }

        return scanData;
    }
}
