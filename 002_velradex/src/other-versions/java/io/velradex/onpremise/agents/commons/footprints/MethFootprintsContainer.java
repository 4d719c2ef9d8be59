/*
 * Keeps a registry of method footprints in two parallel arrays addressed by one method index, the
 * second holding a hit count per index. addMethod appends a footprint, seeds its count from the
 * footprint's own hit counter and returns the index that callers later pass to reportMethodHit.
 * flushFootprints gathers a clone carrying the count for each index with hits and zeroes counts as
 * it reads them, so each flush reports hits since the previous one while registrations persist.
 * Both arrays start at 102400 slots and double together; subclasses supply the typed array
 * allocation.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public abstract class MethFootprintsContainer<T extends MethFootprint>{

    private static Logger LOG = LogFactory.getLogger(MethFootprintsContainer.class);

    /* hits for each method, the index is the methodIndex */
    @Getter
    private int[] methodHitsArray;

    /* Holds method footprint details */
    @Getter
    private T[] methodFootprintArray;

    /**
     * Number of addMethod calls so far, which is also one past the highest index in use.
     */
    @Getter
    private int totalRegisteredMethods = 0;

    /**
     * Current length of both arrays; resizeIfFull keeps it equal to them.
     */
    private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;

    public static final int METHOD_HITS_INITIAL_SIZE = 1024 * 100;
    public static final int GROW_FACTOR = 2;


    public MethFootprintsContainer() {
        // Both arrays get the same length so a single index addresses a count and its footprint.
        this.methodHitsArray = new int[availableMethodSlots];
        this.methodFootprintArray = allocateFootprintsArray(availableMethodSlots);
    }

    /**
     * Allocates an array of generic type T.
     * @param arraySize the size of the new array to be allocated
     * @return the new array
     */
    protected abstract T[] allocateFootprintsArray(int arraySize);

    /**
     * 1. if a method was invoked during "this" interval, it should be flushed.
     * 2. the "totalRegisteredMethods" is not re-set
     */
    public synchronized List<T> flushFootprints() {
        List<T> footprints = new ArrayList<>();

        // Walks indices 0 through totalRegisteredMethods inclusive, zeroing each count as it is
        // read so the next flush starts from zero for that method.
        for (int index = 0; index <= totalRegisteredMethods; index++) {
            int hitCounter = methodHitsArray[index];
            methodHitsArray[index] = 0;
            if (hitCounter > 0) {
                // A clone made with the interval's count is collected; the registered footprint
                // itself stays in the array for later flushes.
                T methodFootrpint = methodFootprintArray[index].clone(hitCounter);
                footprints.add(methodFootrpint);
            }
        }

        LOG.debug("Footprints with hits: {}", ToStringFormatter.toString(footprints));

        return footprints;
    }

    /**
     * Returns the index where the method footprint is saved.
     */
    public synchronized int addMethod(T methodFootprint) {
        // Incrementing before the resize check grows the arrays as soon as the count reaches their
        // length, e.g. the 102400th add doubles them to 204800 before writing at index 102399, so
        // the slot after the last used index always exists.
        incTotalRegisteredMethods();

        resizeIfFull();

        int methodIndex = totalRegisteredMethods - 1;

        // Seeding from the footprint means hits it already carried at registration appear in the
        // next flush.
        methodHitsArray[methodIndex] = methodFootprint.getHitCounter();
        methodFootprintArray[methodIndex] = methodFootprint;

        return methodIndex;
    }

    /**
     * Adds one to the slot of an index obtained from addMethod; an index beyond the array length
     * throws ArrayIndexOutOfBoundsException.
     */
    public void reportMethodHit(int methodIndex) {
        methodHitsArray[methodIndex] += 1;
        LOG.debug("reportedMethodHit for methodIndex={}: updated hitCounter={},", methodIndex, methodHitsArray[methodIndex]);
    }

    private void resizeIfFull() {
        // Runs only when every slot is taken; both arrays are copied into doubled ones, e.g.
        // 102400 to 204800, before the references are swapped.
        if (totalRegisteredMethods == availableMethodSlots) {
            int newSize = availableMethodSlots * GROW_FACTOR;

            // allocate and copy new elements for methodHitsArray
            int[] newMethodHitsArray = new int[newSize];
            System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

            // allocate and copy new elements for methodFootprintArray
            T[] newMethodDataArray = allocateFootprintsArray(newSize);
            System.arraycopy(methodFootprintArray, 0, newMethodDataArray, 0, availableMethodSlots);

            // reset pointers
            this.methodHitsArray = newMethodHitsArray;
            this.methodFootprintArray = newMethodDataArray;

            this.availableMethodSlots = newSize;
        }
    }

    private void incTotalRegisteredMethods() {
        this.totalRegisteredMethods += 1;
    }

    @Override
    public String toString() {
        return String.format("PLFootprintsContainer:%n\t" +
                        "totalRegisteredMethods=%s, %n\t" +
                        "availableMethodSlots=%s, %n\t" +
                        "methodHits/footprints:%n%s",
                totalRegisteredMethods, availableMethodSlots,
                toStringArrays());
    }


    private String toStringArrays() {
        StringBuilder buf = new StringBuilder();

        // Prints only indices below totalRegisteredMethods, separated by newlines with none after
        // the last.
        if (totalRegisteredMethods == 0) {
            buf.append("empty");
        } else {
            for (int i = 0; i < totalRegisteredMethods; i++) {
                buf.append(String.format("\t[%4s]: hits(%s), footprint(%s)", i,
                        methodHitsArray[i],
                        methodFootprintArray[i]));
                if (i < totalRegisteredMethods - 1) {
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }


}
