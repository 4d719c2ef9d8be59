/*
 * Holds method footprints from one drain together with their summed byte estimate.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@AllArgsConstructor
public class FootprintsChunk {

    private int estimatedSize;
    @Getter
    private List<Footprint> footprints;

    /**
     * Returns -1 when empty; otherwise integer division, so 250 over 3 footprints gives 83.
     */
    public int getAverageSize() {
        if (isEmpty()) return -1;
        return estimatedSize / footprints.size();
    }

    public int getFootprintsSize() {
        if (isEmpty()) return 0;
        return footprints.size();
    }

    public boolean isEmpty() {
        return footprints == null || footprints.size() == 0;
    }

    public int getEstimatedSize() {
        return estimatedSize;
    }
}
