/*
 * Bundles one test's coverage result: the test identifier, the collection interval, the hit
 * methods, the per-file hit lines and a size estimate. The estimate is the sum of the method and
 * line byte totals, and getSize reports it to ISizable users. The no-argument constructor only
 * creates an Interval started now, leaving the other fields null and the size 0.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.dependencies.lombok.Data;
import io.velradex.onpremise.agents.commons.datachunks.ISizable;

import java.util.ArrayList;
import java.util.List;

@Data
public class TestExecutionFootprints implements ISizable {

    private Interval collectionInterval;
    private String testIdentifier;
    private int estimatedSize;
    private List<MethodData> hittedMethods;
    private List<FileLinesHits> hittedLines;

    public TestExecutionFootprints() {
        collectionInterval = new Interval();
    }

    public TestExecutionFootprints(
            String testIdentifier,
            Interval collectionInterval,
            MethodsHits methodHits,
            LinesHits lineHits) {

        // The estimate adds the two reports' byte totals, so 300 method bytes and 200 line bytes
        // give 500.
        init(testIdentifier,
            collectionInterval,
            methodHits.getTotalBytes() + lineHits.getTotalBytes(),
            methodHits.getHittedMethods(),
            lineHits.getFilesLinesHits()
        );
    }

    public TestExecutionFootprints(
            String testIdentifier,
            Interval collectionInterval) {
        // Empty lists and a size of 0 describe a test that hit nothing.
        init(testIdentifier, collectionInterval, 0, new ArrayList<>(), new ArrayList<>());
    }

    private void init(
            String testIdentifier,
            Interval collectionInterval,
            int estimatedSize,
            List<MethodData> hittedMethods,
            List<FileLinesHits> filesLinesHits) {
        this.testIdentifier = testIdentifier;
        this.estimatedSize = estimatedSize;
        this.hittedMethods = hittedMethods;
        this.hittedLines = filesLinesHits;
        this.collectionInterval = collectionInterval;
    }

    @Override
    public int getSize() {
        // Returns the stored estimate rather than measuring the lists, so it changes only through
        // init or the setter.
        return getEstimatedSize();
    }

    @Override
    public String toString() {
        return String.format("TestExecutionFootprints (testIdentifier=%s, collectionInterval=%s, estimatedSize=%s, footprints=%s, lineFootprints=%s)",
            testIdentifier,
            collectionInterval,
            estimatedSize,
            hittedMethods,
            hittedLines
        );
    }
}
