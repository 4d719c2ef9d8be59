/*
 * Pairs a batch of footprint records with a size estimate that the caller supplies for the whole
 * batch. From these two values it derives the record count and the average size per record,
 * treating a null list the same as an empty one.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import java.util.List;

public class FootprintsChunkData {

    private int estimatedSize;
    private List<FootprintData> footprintDataList;

    public FootprintsChunkData(int estimatedSize, List<FootprintData> footprintDataList) {
        this.estimatedSize = estimatedSize;
        this.footprintDataList = footprintDataList;
    }


    /**
     * Returns -1 for an empty or null list so that it never divides by zero. Otherwise the integer
     * division truncates: an estimatedSize of 1000 over 3 footprints gives 333.
     */
    public int getAverageSize() {
        if(isEmpty()) {
            return -1;
        }

        return estimatedSize / footprintDataList.size();
    }

    /**
     * Guards through isEmpty, so a null list yields 0 instead of a NullPointerException.
     */
    public int getNumberOfFootprints() {
        if(isEmpty()) {
            return 0;
        }

        return footprintDataList.size();
    }

    public int getEstimatedSize() {
        return estimatedSize;
    }

    public List<FootprintData> getFootprintDataList() {
        return footprintDataList;
    }

    /**
     * Treats null and size 0 alike, and both the average and the count methods rely on this check.
     */
    public boolean isEmpty() {
        return footprintDataList == null || footprintDataList.size() == 0;
    }
}
