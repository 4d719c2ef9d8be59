/*
 * Holds one drain of line footprints: the file entries, the sum of hit lines over them, and their
 * byte estimate.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import java.util.List;

public class LineFootprintsChunk {

    /**
     * Each line counts once per file per drain, because the collector gathers hits in a set.
     */
    private int totalLinesHits = 0;
    private int estimatedSize;
    private List<LineData> lineFootprintsList;

    public LineFootprintsChunk(int totalLinesHits, int estimatedSize, List<LineData> lineFootprintsList) {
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

    public List<LineData> getLineFootprintsList() {
        return lineFootprintsList;
    }
}
