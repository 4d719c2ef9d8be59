/*
 * Groups footprint entries for one application, identified by an integer index, into raw footprint
 * rows, raw line footprint rows and ExtendednFootprintData entries. Every list starts empty rather
 * than null, and the no-argument constructor sets the index to 0; setters may replace any list
 * wholesale.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import java.util.ArrayList;
import java.util.List;

public class AppFootprintsIndices {
    private int appIdx;
    /**
     * Rows are untyped Object arrays; this class places no constraint on their length or element
     * types.
     */
    private List<Object[]> footprints = new ArrayList<>();
    private List<Object[]> lineFootprints = new ArrayList<>();
    private List<ExtendednFootprintData> extendedFootprints = new ArrayList<>();

    public AppFootprintsIndices() {
        this(0);
    }

    public AppFootprintsIndices(int appIdx) {
        this.appIdx = appIdx;
    }

    public int getAppIdx() {
        return appIdx;
    }

    public void setAppIdx(int appIdx) {
        this.appIdx = appIdx;
    }

    public List<Object[]> getFootprints() {
        return footprints;
    }

    public void setFootprints(List<Object[]> footprints) {
        this.footprints = footprints;
    }

    public List<ExtendednFootprintData> getExtendedFootprints() {
        return extendedFootprints;
    }

    public void setExtendedFootprints(List<ExtendednFootprintData> extendedFootprints) {
        this.extendedFootprints = extendedFootprints;
    }

    public List<Object[]> getLineFootprints() {
        return lineFootprints;
    }

    public void setLineFootprints(List<Object[]> lineFootprints) {
        this.lineFootprints = lineFootprints;
    }
}
