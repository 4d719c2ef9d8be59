/*
 * Counts method calls per runtime method id and drains them into footprint chunks. addMethod
 * registers a method in a shared container, which holds the method data and the registered count,
 * and in a private container, which holds the hit counters, using the same id in both.
 * _reportMethodHit bumps that id's counter and, with extended footprints on, adds a time and
 * thread record. getFootprintsAndClear turns each nonzero counter into a footprint and resets the
 * counters and records, so each drain reports only hits since the previous drain.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.onpremise.agents.testlistener.codecoverage.api.Footprint;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsChunk;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.HitTimeToThreadId;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.MethodFootprintsContainer;
import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MethodFootprintsCollector {
    
    /**
     * Per method id, the hit time and thread records. The map exists only when extended footprints
     * are on, and addMethod puts one empty list for each new id.
     */
    private ConcurrentHashMap<Integer, ArrayList<HitTimeToThreadId>> methodsToHitTimeAndThreadId;
    private final boolean collectExtendedFootprints;

    /**
     * Holds the registered method count and the method data array that ids index into; its count
     * bounds the drain loop.
     */
    private MethodFootprintsContainer sharedDethodFootprintsData;
    /**
     * Created here and owned by this collector; its hit array is the counter that _reportMethodHit
     * increments and the drain reads and zeroes.
     */
    private MethodFootprintsContainer methodFootprintsData;

    public MethodFootprintsCollector(boolean collectExtendedFootprints, MethodFootprintsContainer sharedDethodFootprintsData) {
        this.collectExtendedFootprints = collectExtendedFootprints;
        this.sharedDethodFootprintsData = sharedDethodFootprintsData;
        this.methodFootprintsData = new MethodFootprintsContainer();

        if (collectExtendedFootprints) {
            methodsToHitTimeAndThreadId = new ConcurrentHashMap<>();
        }
    }

    public synchronized FootprintsChunk getFootprintsAndClear() {

        int currentSize =  0;
        ArrayList<Footprint> footprints = new ArrayList<>();
        // The bound is inclusive because an id equals the registered count right after its
        // registration, and the array length check keeps the loop from reading past the local
        // counter array.
        for (int localMethodId = 0; localMethodId<= sharedDethodFootprintsData.getTotalRegisteredMethods() && localMethodId < methodFootprintsData.getMethodHitsArray().length; localMethodId++) {
            long hitCount = methodFootprintsData.getMethodHitsArray()[localMethodId];
            // Zeroing right after the read is what makes the next drain start from zero for this
            // method.
            methodFootprintsData.getMethodHitsArray()[localMethodId] = 0;

            ArrayList<HitTimeToThreadId> hitsList = new ArrayList<>();

            // With extended footprints off, the fresh empty list is passed on, so the footprint
            // gets no time records.
            if (collectExtendedFootprints) {
                hitsList = methodsToHitTimeAndThreadId.get(localMethodId);
            }
            if (hitCount > 0) {
                ThreadSafeMethodData data = sharedDethodFootprintsData.getMethodDataArray()[localMethodId];
                addToFootprints(footprints, data, hitsList, (int) hitCount);
                currentSize = currentSize + data.getEstimatedSize();
            }
            // The clear comes after addToFootprints has copied the list, so the footprint keeps
            // its records while the per-method list starts empty for the next period.
            hitsList.clear();
        }

        FootprintsChunk chunkData = new FootprintsChunk(currentSize, footprints);
        return chunkData;
    }

    /**
     * Counts a method hit; with extended footprints also records the hit time and thread
     */
    public void _reportMethodHit(int runtimeMethodId) {
        // The index must be an id returned by addMethod, or the array access throws.
        methodFootprintsData.getMethodHitsArray()[runtimeMethodId]++;
        if (collectExtendedFootprints) {
            // Thread id and name joined by a bar, for example "17|main".
            String thread = Thread.currentThread().getId() + "|" + Thread.currentThread().getName();
            // The lock is on this collector, the same lock the drain holds, so an add cannot
            // interleave with the drain's copy and clear of the same list.
            synchronized (this) {
                methodsToHitTimeAndThreadId.get(runtimeMethodId).add(new HitTimeToThreadId(System.currentTimeMillis(), thread));
            }

        }
    }

    /**
     * Registers a method and returns its runtime id
     */
    public synchronized int addMethod(ThreadSafeMethodData methodData) {
        // Counts are raised before the id is read, so the id is the new count: a count of 4
        // becomes 5 and the method is stored at index 5.
        sharedDethodFootprintsData.incrementTotalRegisteredMethods();
        // Growing after the increment makes room for the new index in both arrays before it is
        // written.
        sharedDethodFootprintsData.growMethodHitsArrayIfNeeded();

        methodFootprintsData.incrementTotalRegisteredMethods();
        methodFootprintsData.growMethodHitsArrayIfNeeded();

        int methodId = sharedDethodFootprintsData.getTotalRegisteredMethods();
        sharedDethodFootprintsData.getMethodHitsArray()[methodId] = 0;
        sharedDethodFootprintsData.getMethodDataArray()[methodId] = methodData;

        if (collectExtendedFootprints) {
            methodsToHitTimeAndThreadId.put(methodId, new ArrayList<HitTimeToThreadId>());
        }

        return methodId;
    }

    public ThreadSafeMethodData[] getMethodData() {
        return sharedDethodFootprintsData.getMethodDataArray();
    }

    private void addToFootprints(ArrayList<Footprint> footprints, ThreadSafeMethodData data, ArrayList<HitTimeToThreadId> hitsList, int hitCount) {
        // A shallow copy of the list, so the later clear in the drain does not empty the
        // footprint's records.
        ArrayList<HitTimeToThreadId> hitTimeToThreadIdList = (ArrayList<HitTimeToThreadId>) hitsList.clone();

        Footprint footprint = Footprint.create(data.getName(), data.getUniqueId(), data.getHash(), data.getFileName(),hitCount, hitTimeToThreadIdList, null);
        footprints.add(footprint);
    }
}
