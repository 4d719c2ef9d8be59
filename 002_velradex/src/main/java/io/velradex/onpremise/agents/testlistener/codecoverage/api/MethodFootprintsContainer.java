package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

/**
 * Holds [methodHits, methodDetails] array tuple.
 * Each entry on the 'methodHitsArray' is associated with the data of the monitored method
 * stored at the same index on the 'methodDetailsArray'.
 * Both arrays grow by GROW_FACTOR once all their slots are registered.
 */
public class MethodFootprintsContainer {

    /**
     * 102400 slots at first; the first grow doubles this to 204800 entries in both arrays.
     */
    public static final int METHOD_HITS_INITIAL_SIZE = 102400;
    public static final int GROW_FACTOR = 2;

    private long[] methodHitsArray;
    private ThreadSafeMethodData[] methodDetailsArray;
    private int availableMethodSlots;
    private int totalRegisteredMethods = 0;

    public MethodFootprintsContainer() {
        availableMethodSlots = METHOD_HITS_INITIAL_SIZE;
        methodHitsArray = new long[availableMethodSlots];
        methodDetailsArray = new ThreadSafeMethodData[availableMethodSlots];
    }

    /**
     * Grows only when the registered count exactly equals the capacity. If the count ever passed
     * the capacity without a grow in between, this check would never trigger again.
     */
    public synchronized void growMethodHitsArrayIfNeeded() {
        if (totalRegisteredMethods != availableMethodSlots) {
            return;
        }
        int newSize = GROW_FACTOR * availableMethodSlots;
        long[] newMethodHits = new long[newSize];
        System.arraycopy(methodHitsArray, 0, newMethodHits, 0, availableMethodSlots);

        ThreadSafeMethodData[] methodDetailsExpansion = new ThreadSafeMethodData[newSize];
        System.arraycopy(methodDetailsArray, 0, methodDetailsExpansion, 0, availableMethodSlots);

        // Both copies are built before either field is reassigned, so the two arrays always keep
        // the same length.
        methodHitsArray = newMethodHits;
        methodDetailsArray = methodDetailsExpansion;
        availableMethodSlots = newSize;
    }

    public long[] getMethodHitsArray() {
        return methodHitsArray;
    }

    public ThreadSafeMethodData[] getMethodDataArray() {
        return methodDetailsArray;
    }

    /**
     * Must be paired with growMethodHitsArrayIfNeeded before the next index is written, or that
     * index can fall outside the arrays.
     */
    public synchronized void incrementTotalRegisteredMethods() {
        totalRegisteredMethods++;
    }

    public int getTotalRegisteredMethods() {
        return totalRegisteredMethods;
    }

}
