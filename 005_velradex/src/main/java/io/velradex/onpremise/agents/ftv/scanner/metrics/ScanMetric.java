/*
 * Immutable pair of a ScanMetricType and a long count, exposed through Lombok getters.
 */
package io.velradex.onpremise.agents.ftv.scanner.metrics;

import java.beans.ConstructorProperties;

import lombok.Getter;

@Getter
public class ScanMetric {
    private final ScanMetricType type;
    private final long            value;

    /**
     * Names the constructor parameters so bean-aware mappers can construct it.
     */
    @ConstructorProperties({"type", "value"})
    public ScanMetric(ScanMetricType type, long value){
        this.type  = type;
        this.value = value;
    }
}
