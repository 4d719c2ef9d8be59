/*
 * Tracks which registered methods ran. addMethod stores a method's data under a new id,
 * addMethodHit flags that id, and getFootprintsAndClear returns the data of every flagged method
 * in id order while resetting the flags. Hit flags and method data sit in two parallel arrays of
 * equal length that double together when full. Registrations stay in place between reports, so ids
 * remain valid.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@NoArgsConstructor
@Data
public class MethodHitsCollector {

    public  static final int         METHOD_HITS_INITIAL_SIZE = 100 * 1024;
    public  static final int         GROW_FACTOR              = 2;
    /**
     * Current length of both parallel arrays, kept in step by growMethodHitsArrayIfNeeded.
     */
    private              int         availableMethodSlots     = METHOD_HITS_INITIAL_SIZE;

    private int totalRegisteredMethods = 0;

    private boolean[] methodHitsArray = new boolean[availableMethodSlots];
    private MethodData[] methodDataArray = new MethodData[availableMethodSlots];


    /**
     * Growing after the increment makes room for the new id: with 102400 slots, the 102400th
     * method doubles the arrays to 204800 before it is stored at index 102400.
     */
    public synchronized int addMethod(MethodData methodData) {

        // method ids start at 1; the id is the count after registration
        incrementTotalRegisteredMethods();
        growMethodHitsArrayIfNeeded();
        int methodId = totalRegisteredMethods;

        methodHitsArray[methodId] = false;
        methodDataArray[methodId] = methodData;

        return methodId;
    }

    /**
     * Only sets one flag, so repeated hits cost the same as a single hit; the id must come from
     * addMethod.
     */
    public void addMethodHit(int runtimeMethodId) {
        methodHitsArray[runtimeMethodId] = true;
    }

    public synchronized MethodsHits getFootprintsAndClear() {
        int totalBytes = 0;

        List<MethodData> hittedMethods = new ArrayList<>();
        // Runs up to totalRegisteredMethods inclusive because ids start at 1; slot 0 holds no
        // method data.
        for (int localMethodId = 0; localMethodId <= totalRegisteredMethods; localMethodId++) {
            boolean hitExists = methodHitsArray[localMethodId];
            methodHitsArray[localMethodId] = false; // cleaning here to prevent two loops
            if (hitExists) {
                MethodData method = methodDataArray[localMethodId];
                hittedMethods.add(method);
                totalBytes += method.getBytesSize();
            }
        }

        return new MethodsHits(hittedMethods, totalBytes);
    }

    /**
     * Resets every flag without reporting it; the registered method data stays in place.
     */
    public synchronized void clearHits() {
        for (int localMethodId = 0; localMethodId <= totalRegisteredMethods; localMethodId++) {
            methodHitsArray[localMethodId] = false;
        }
    }


    public synchronized void growMethodHitsArrayIfNeeded() {

        // An equality check is enough because addMethod calls this after every increment and the
        // count rises by one each time.
        if (totalRegisteredMethods == availableMethodSlots) {
            int newSize = availableMethodSlots * GROW_FACTOR;

            // copy old methods array
            boolean[] newMethodHitsArray = new boolean[newSize];
            System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

            // copy old methodsData array
            MethodData[] newMethodDataArray = new MethodData[newSize];
            System.arraycopy(methodDataArray, 0, newMethodDataArray, 0, availableMethodSlots);

            // assign new array
            methodHitsArray = newMethodHitsArray;
            methodDataArray = newMethodDataArray;

            availableMethodSlots = newSize;
        }
    }

    public synchronized void incrementTotalRegisteredMethods()
    {
        totalRegisteredMethods++;
    }
}
