/*
 * Holds the two queues for one scan: class signatures going to the map builder, and scan metrics
 * going to the metrics collector.
 */
package io.velradex.onpremise.agents.ftv.scanner;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;

import java.util.concurrent.BlockingQueue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ScanContext {

    private final BlockingQueue<ClassSignature> signaturesQueue;

    private final BlockingQueue<ScanMetric> metricsQueue;

    /**
     * Waits and add metric synchronously.
     */
    public void addMetric(ScanMetric scanMetric) {
        try{
            // put waits only when the queue is full. An InterruptedException is rethrown
            // unchecked, and the thread's interrupt flag is not restored.
            metricsQueue.put(scanMetric);
        } catch (InterruptedException e){
            throw new RuntimeException(e);
        }
    }

}
