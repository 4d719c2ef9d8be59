/*
 * Collects the differences found by a compare call; an empty list means the two events matched on
 * every checked property.
 */
package io.velradex.onpremise.agentevents.events;

import java.util.ArrayList;
import java.util.List;

public class CompareResult<T> {

    private List<Difference<T>> differences = new ArrayList<>();

    public void addDifference(Difference<T> difference) {
        this.differences.add(difference);
    }

    public List<Difference<T>> getDifferences() {
        return differences;
    }

    public boolean isEqual() {
        return this.differences.size() == 0;
    }
}
