/*
 * Holds the coverage gathered for one test over one collection interval: the test identifier, the
 * hit methods, the per-file line hits and a byte estimate that getSize reports through ISizable.
 * The four-argument constructor sums the total bytes of the method and line hit sources into that
 * estimate. The identifier-and-interval constructor starts with empty mutable lists and a zero
 * size.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.onpremise.agents.commons.datachunks.ISizable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@EqualsAndHashCode
public class TestExecutionFootprints implements ISizable{
    @Getter @Setter private Interval collectionInterval;
    @Getter @Setter private String testIdentifier;
    @Getter @Setter private int estimatedSize;
    @Getter @Setter private List<MethodData> hittedMethods;
    @Getter @Setter private List<FileLinesHits> hittedLines;

    /**
     * Only sets the interval from the offset; the identifier and lists stay null and the estimated
     * size stays zero.
     */
    public TestExecutionFootprints(long offsetMs){
        collectionInterval = new Interval(offsetMs);
    }

    public TestExecutionFootprints(String testIdentifier, Interval collectionInterval, MethodsHits methodHits, LinesHits lineHits) {
        init(testIdentifier, collectionInterval, methodHits.getTotalBytes()+lineHits.getTotalBytes(), methodHits.getHittedMethods(), lineHits.getFilesLinesHits());
    }

    public TestExecutionFootprints(String testIdentifier, Interval collectionInterval) {
        init(testIdentifier, collectionInterval, 0, new ArrayList<>(), new ArrayList<>());
    }

    private void init(String testIdentifier, Interval collectionInterval, int estimatedSize, List<MethodData> hittedMethods, List<FileLinesHits> filesLinesHits) {
        this.testIdentifier = testIdentifier;
        this.hittedMethods = hittedMethods;
        this.hittedLines = filesLinesHits;
        this.collectionInterval = collectionInterval;
        this.estimatedSize = estimatedSize;
    }

    @Override
    public int getSize() {
        // Returns the stored estimate, not a size computed from the lists, so replacing the lists
        // through their setters leaves it unchanged.
        return this.getEstimatedSize();
    }

    @Override
    public String toString() {
        return String.format("TestExecutionFootprints (testIdentifier=%s, collectionInterval=%s, estimatedSize=%s, footprints=%s, lineFootprints=%s)",
                testIdentifier, collectionInterval, estimatedSize, hittedMethods, hittedLines);
    }
}
