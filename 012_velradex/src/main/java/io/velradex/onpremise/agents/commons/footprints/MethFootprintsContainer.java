package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores footprints in a pair of arrays: int[] methodHitsArray and T[] methodFootprintArray
 * The strategy used here is flush and forget. Once a flush operation performed, there is no
 * attempt to store in-memory the flushed values.
 */
public abstract class MethFootprintsContainer<T extends MethFootprint> {

    private static Logger LOG = LogFactory.getLogger(MethFootprintsContainer.class);

    public static final int METHOD_HITS_INITIAL_SIZE = 102400;
    public static final int GROW_FACTOR = 2;

    /**
     * Keeps track of all methods hits
     */
    @Getter
    private int[] methodHitsArray;

    @Getter
    private T[] methodFootprintArray;

    // Denotes how many items have been added to the array so far
    @Getter
    private int totalRegisteredMethods = 0;

    // Denotes the current capacity of the internal array
    private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;


    public MethFootprintsContainer() {
        methodHitsArray = new int[availableMethodSlots];
        methodFootprintArray = allocateFootprintsArray(availableMethodSlots);
    }


    protected abstract T[] allocateFootprintsArray(int arraySize);

    /**
     * Each registered slot's counter is read and zeroed in one pass, so a hit is reported by at
     * most one flush; slots with zero hits are left out of the result.
     */
    public synchronized List<T> flushFootprints() {
        List<T> footprints = new ArrayList<>();

        for (int index = 0; index < totalRegisteredMethods; index++) {

            // reset the counter for next time
            int hitCounter = methodHitsArray[index];
            methodHitsArray[index] = 0;

            if (hitCounter > 0) {
                // The clone gets the counter as read, not the footprint's own hitCounter, which
                // still holds the value given at registration.
                T methodFootrpint = methodFootprintArray[index].clone(hitCounter);
                footprints.add(methodFootrpint);
            }
        }

        LOG.debug("Footprints with hits: {}", LogLevelToStringFormatter.toString(Level.DEBUG, footprints));

        return footprints;
    }

    /**
     * The count is incremented before resizing so that resizeIfFull sees the new total; with
     * 102400 slots, the 102400th method (index 102399) triggers growth to 204800.
     */
    public synchronized int addMethod(T methodFootprint) {
        incTotalRegisteredMethods();
        resizeIfFull();

        // convert to zero-based value
        int methodIndex = totalRegisteredMethods - 1;
        // Seeds the hit slot with the footprint's existing counter, so hits counted before
        // registration are reported by the next flush.
        methodHitsArray[methodIndex] = methodFootprint.getHitCounter();
        methodFootprintArray[methodIndex] = methodFootprint;

        return methodIndex;
    }

    /**
     * Not synchronized and not atomic: concurrent hits on one index can be lost, and a hit landing
     * during a resize can go to the old array. An index outside the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    public void reportMethodHit(int methodIndex) {
        methodHitsArray[methodIndex] = methodHitsArray[methodIndex] + 1;

        LOG.trace("reportedMethodHit for methodIndex={}: updated hitCounter={},",
                methodIndex,
                methodHitsArray[methodIndex]);
    }

    // Not thread safe and should be called from synchronized blocks
    private void resizeIfFull() {
        if (totalRegisteredMethods == availableMethodSlots) {
            // Capacity doubles, so growth is amortised; only the first availableMethodSlots
            // entries are copied because the rest are still empty.
            int newSize = availableMethodSlots * GROW_FACTOR;

            // grow hits array
            int[] newMethodHitsArray = new int[newSize];
            System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

            // grow methodData array
            T[] newMethodDataArray = allocateFootprintsArray(newSize);
            System.arraycopy(methodFootprintArray, 0, newMethodDataArray, 0, availableMethodSlots);

            // override old form with the new
            this.methodHitsArray = newMethodHitsArray;
            this.methodFootprintArray = newMethodDataArray;
            this.availableMethodSlots = newSize;
        }
    }

    // Not thread safe and should be called from synchronized blocks
    private void incTotalRegisteredMethods() {
        this.totalRegisteredMethods++;
    }

    @Override
    public String toString() {
        return String.format("PLFootprintsContainer:%n\ttotalRegisteredMethods=%s, %n\tavailableMethodSlots=%s, %n\tmethodHits/footprints:%n%s",
                totalRegisteredMethods,
                availableMethodSlots,
                toStringArrays()
        );
    }

    private String toStringArrays() {
        StringBuilder buf = new StringBuilder();

        if (totalRegisteredMethods == 0) {
            buf.append("empty");
        } else {
            for (int i = 0; i < totalRegisteredMethods; i++) {
                buf.append(String.format("\t[%4s]: hits(%s), footprint(%s)",
                        i,
                        methodHitsArray[i],
                        methodFootprintArray[i])
                );

                if (i < totalRegisteredMethods - 1) {
                    buf.append("\n");
                }
            }
        }
        return buf.toString();
    }
}
