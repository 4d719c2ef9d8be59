/*
 * Carries one batch of line footprints together with the caller's total of line hits and an
 * estimated size. The constructor stores all three values and the getters return them unchanged;
 * nothing checks that the totals match the list.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.LineFootprints;

import java.util.List;

public class LineFootprintsChunkData {

    /**
     * The zero initialiser is always overwritten, because the only constructor assigns this field.
     */
    private int totalLinesHits = 0;
    private int estimatedSize;
    private List<LineFootprints> lineFootprintsList;


    public LineFootprintsChunkData(int totalLinesHits, int estimatedSize, List<LineFootprints> lineFootprintsList) {
        this.totalLinesHits = totalLinesHits;
        this.estimatedSize = estimatedSize;
        this.lineFootprintsList = lineFootprintsList;
    }

    public int getTotalLinesHits() {
        return totalLinesHits;
    }

    public int getEstimatedSize() {
        return estimatedSize;
    }

    public List<LineFootprints> getLineFootprintsList() {
        return lineFootprintsList;
    }
}
