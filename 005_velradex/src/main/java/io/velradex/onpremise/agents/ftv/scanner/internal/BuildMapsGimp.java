/*
 * Consumes class signatures from a blocking queue, groups them into batches of
 * sl.buildMapBatchSize and sends each batch as a numbered part through BuildScanDataServiceProxy.
 * run finishes normally only when it takes a signature whose class name is PoisonPill. It then
 * sends the partial batch, if there is one, and reports a successful scan end with the part count
 * and the elapsed time. processBatch merges signatures of the same class within one batch. Because
 * take blocks, run waits until a producer puts the PoisonPill signature after its last real one.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.proxies.BuildScanDataServiceProxy;
import io.velradex.onpremise.agents.ftv.proxies.ScanEndServiceProxy;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class BuildMapsGimp implements Runnable {

    protected final AgentEnvironment agentEnv;
    protected final BlockingQueue<ClassSignature> signaturesQueue;

    public BuildMapsGimp(AgentEnvironment newAgentEnv, BlockingQueue<ClassSignature> aSignaturesSendingQueue) {
        super();

        Assert.notNull(newAgentEnv, "agent environment must not be null");
        Assert.notNull(aSignaturesSendingQueue, "illegal null class-signatures sending queue");

        this.agentEnv = newAgentEnv;
        this.signaturesQueue = aSignaturesSendingQueue;
    }

    @Override
    public void run() {
        // Integer.parseInt throws NumberFormatException if this value is not a number.
        int buildMapsBatchSize = Integer.parseInt(agentEnv.getProperty("sl.buildMapBatchSize"));
        BuildScanDataServiceProxy proxy = new BuildScanDataServiceProxy(agentEnv);
        ScanEndServiceProxy scanEndServiceProxy = new ScanEndServiceProxy(agentEnv);
        // partNum is incremented before each send, so parts count from 1: with batch size 3, seven
        // signatures and then PoisonPill give parts 1 and 2 of three each, part 3 of one, and an
        // end status of 3.
        int partNum = 0;
        final long start = System.currentTimeMillis();

        while (true) {
            final ArrayList<ClassSignature> batch = new ArrayList<>(buildMapsBatchSize);
            try {
                for (int i = 0; i < buildMapsBatchSize; i++) {
                    ClassSignature signature = signaturesQueue.take();
                    if ("PoisonPill".equals(signature.getClassName())) {
                        if (batch.size() > 0) {
                            final BuildScanData buildScanData = processBatch(batch);
                            partNum++;
                            Try<Boolean> sendTry = proxy.sendBuildScanData(buildScanData, partNum);
                            // A failed send ends run with a RuntimeException; only interruption is
                            // caught below, so this path sends no end status.
                            if (sendTry.isFailure()) {
                                throw new RuntimeException(sendTry.getException());
                            }
                        }
                        scanEndServiceProxy.sendScanEndStatus(true, partNum, System.currentTimeMillis() - start, "successful scan");
                        return;
                    }
                    batch.add(signature);
                }
                final BuildScanData buildScanData = processBatch(batch);
                partNum++;
                Try<Boolean> sendTry = proxy.sendBuildScanData(buildScanData, partNum);
                if (sendTry.isFailure()) {
                    throw new RuntimeException(sendTry.getException());
                }
            } catch (InterruptedException e) {
                // On interruption the failure is reported with the number of parts sent so far
                // before rethrowing.
                scanEndServiceProxy.sendScanEndStatus(false, partNum, System.currentTimeMillis() - start, e.toString());
                throw new RuntimeException(e);
            }
        }
    }

    BuildScanData processBatch(List<ClassSignature> classSignatures) {
        BuildScanData scanData = new BuildScanData();

        for (ClassSignature classSignature : classSignatures) {
            String className = classSignature.getClassName();
            // Signatures with the same class name are merged into the first one seen; its methods
            // and lines are extended in place, so that object is changed.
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
