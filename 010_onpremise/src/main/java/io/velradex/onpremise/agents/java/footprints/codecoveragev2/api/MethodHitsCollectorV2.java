/*
 * Records the hit runtime method ids in a bitset and, when asked, turns the set bits into their
 * registered MethodData with a total size estimate.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * The method hits of one coverage context, by runtime method id.
 */
public class MethodHitsCollectorV2 {

    private final MethodDataCollector methodDataCollector;
    /**
     * One bit per runtime method id, so repeated hits of a method set the same bit and each method
     * is listed once.
     */
    private final BitSet hits = new BitSet();

    public MethodHitsCollectorV2(MethodDataCollector methodDataCollector) {
        this.methodDataCollector = methodDataCollector;
    }

    public synchronized void addHit(int runtimeMethodId) {
        hits.set(runtimeMethodId);
    }

    public synchronized MethodsHits getMethodsHits() {
        List<MethodData> hittedMethods = new ArrayList<>();
        int totalBytes = 0;
        // Walks the set bits in ascending order: bits 2 and 5 give the methods registered under
        // ids 2 and 5, and totalBytes sums their estimates. The bits are not cleared here.
        for (int id = hits.nextSetBit(0); id >= 0; id = hits.nextSetBit(id + 1)) {
            MethodData methodData = methodDataCollector.getMethodData(id);
            hittedMethods.add(methodData);
            totalBytes += methodData.getBytesSize();
        }
        return new MethodsHits(hittedMethods, totalBytes);
    }
}
