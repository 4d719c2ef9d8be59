/*
 * Tracks which registered methods were hit, using one boolean flag per method id alongside a
 * parallel array of MethodData. Ids start at 1 because the count is incremented before it is used
 * as the index, so slot 0 holds no data. Draining returns the MethodData of every flagged method
 * with a byte total and resets all flags up to the highest id.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

import static java.lang.System.arraycopy;

@Data
public class MethodHitsCollector {

    public static final int METHOD_HITS_INITIAL_SIZE = 100 * 1024;
    public static final int GROW_FACTOR = 2;

    private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;
    private int totalRegisteredMethods = 0;
    private boolean[] methodHitsArray = new boolean[availableMethodSlots];
    private MethodData[] methodDataArray = new MethodData[availableMethodSlots];


    public synchronized int addMethod(MethodData methodData) {
        incrementTotalRegisteredMethods();
        // Growth runs after the increment: once the count equals the slot count, both arrays
        // double, so the id equal to the count fits; at 102,400 registered methods they grow to
        // 204,800 slots.
        growMethodHitsArrayIfNeeded();

        int methodId = getTotalRegisteredMethods();
        methodHitsArray[methodId] = false;
        methodDataArray[methodId] = methodData;

        return methodId;
    }

    public void addMethodHit(int runtimeMethodId) {
        // An unsynchronized plain store; repeated hits on one id simply leave the flag true.
        methodHitsArray[runtimeMethodId] = true;
    }

    public synchronized MethodsHits getFootprintsAndClear() {

        int totalBytes = 0;
        List<MethodData> hittedMethods = new ArrayList<>();

        // The bound is inclusive because the highest id equals the registration count.
        for (int localMethodId = 0; localMethodId <= getTotalRegisteredMethods(); localMethodId++) {
            boolean hitExists = getMethodHitsArray()[localMethodId];

            // Clears the hit
            getMethodHitsArray()[localMethodId] = false;

            if (hitExists) {
                MethodData method = methodDataArray[localMethodId];
                hittedMethods.add(method);
                totalBytes += method.getBytesSize();
            }
        }

        return new MethodsHits(hittedMethods, totalBytes);
    }

    public synchronized void clearHits() {
        for (int localMethodId = 0; localMethodId <= getTotalRegisteredMethods(); localMethodId++) {
            getMethodHitsArray()[localMethodId] = false;
        }
    }

    public synchronized void growMethodHitsArrayIfNeeded() {

        // Equality is enough because each registration increments the count by exactly one and
        // calls this right after.
        if (totalRegisteredMethods == availableMethodSlots) {
            int newSize = availableMethodSlots * GROW_FACTOR;

            // First, increase the array that holds method hits
            boolean[] newMethodHitsArray = new boolean[newSize];
            arraycopy(methodHitsArray,0, newMethodHitsArray, 0, availableMethodSlots);

            // Second, increase the array that holds the method data
            MethodData[] newMethodDataArray = new MethodData[newSize];
            arraycopy(methodDataArray,0, newMethodDataArray, 0, availableMethodSlots);

            // Assign the new arrays to the app data structures
            methodHitsArray = newMethodHitsArray;
            methodDataArray = newMethodDataArray;
            availableMethodSlots = newSize;
        }

    }

    public synchronized void incrementTotalRegisteredMethods() {
        totalRegisteredMethods++;
    }

}
