/*
 * A metric type paired with its long value, with Lombok-generated getters and constructor.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ScanMetric {

    private final ScanMetricType type;
    private final long value;

}
