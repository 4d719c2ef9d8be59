/*
 * Bundles the two queues shared during one scan: class signatures headed for the sender and
 * metrics headed for the collector. Lombok generates the constructor and getters.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

import java.util.concurrent.BlockingQueue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ScanContext {

    private final BlockingQueue<ClassSignature> signaturesQueue;

    private final BlockingQueue<ScanMetric> metricsQueue;

    /**
     * Waits until the metric is queued and turns an interruption into an unchecked exception.
     */
    public void addMetric(ScanMetric scanMetric) {
        try {
            metricsQueue.put(scanMetric);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
