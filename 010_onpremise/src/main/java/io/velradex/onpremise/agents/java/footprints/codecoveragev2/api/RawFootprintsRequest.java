/*
 * Immutable value holding one context's hits, and toBuilder gives a copy with some fields changed.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import lombok.Builder;
import lombok.Value;

import java.util.List;

/**
 * The hits of one closed coverage context, before its execution is resolved.
 */
@Value
@Builder(toBuilder = true)
public class RawFootprintsRequest {
    String executionId;
    String testName;
    Interval collectInterval;
    List<MethodData> methodsHits;
    boolean initFootprints;
    boolean finalFootprints;

    /**
     * A null list counts as empty, just like an empty list.
     */
    public boolean isHitsEmpty() {
        return methodsHits == null || methodsHits.isEmpty();
    }
}
