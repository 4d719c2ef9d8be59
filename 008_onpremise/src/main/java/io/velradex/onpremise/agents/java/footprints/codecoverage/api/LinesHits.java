/*
 * Holds the per-file line hits of one report together with the total number of lines hit and the
 * summed byte estimate.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class LinesHits {
    private List<FileLinesHits> filesLinesHits;
    private int totalLinesHits = 0;
    private int totalBytes;

    /**
     * A null list counts as empty, so getSize returns 0 instead of throwing.
     */
    public boolean isEmpty() {
        return filesLinesHits == null || filesLinesHits.isEmpty();
    }

    public int getSize() {
        if (isEmpty()) {
            return 0;
        }
        return filesLinesHits.size();
    }


}
