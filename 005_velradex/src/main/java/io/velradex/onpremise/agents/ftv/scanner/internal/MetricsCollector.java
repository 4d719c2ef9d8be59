/*
 * Consumes `ScanMetric` items from a blocking queue on its own thread and keeps running totals per
 * metric type. When a PoisonPill metric arrives, it logs one report of all totals plus the elapsed
 * time and returns. The counters are written and read only inside `run`, so producers share
 * nothing but the queue.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.util.concurrent.BlockingQueue;

public class MetricsCollector implements Runnable{

    private static final Logger LOG = LogFactory.getLogger(MetricsCollector.class);

    private final BlockingQueue<ScanMetric> metricsQueue;

    /**
     * Plain `int` counters. The compound `+=` narrows each metric's value to `int`, so a value of
     * 1 adds exactly one.
     */
    private int jars = 0;
    private int excludedJars = 0;
    private int classes = 0;
    private int excludedClasses = 0;
    private int skippedGeneratedClasses = 0;
    private int excludedByAnnotationClasses = 0;
    private int methods = 0;

    public MetricsCollector(BlockingQueue<ScanMetric> metricsQueue) {
        this.metricsQueue = metricsQueue;
    }
    
    @Override
    public void run() {
        // Only the PoisonPill exits the loop. An interruption is logged and the loop goes back to
        // waiting on `take`.
        while (true) {
            try {
                ScanMetric metric = metricsQueue.take();

                // Types matched by no branch are dropped without any log.
                if(metric.getType().equals(ScanMetricType.Jar)) {
                    jars += metric.getValue();
                } else if(metric.getType().equals(ScanMetricType.ExcludedJar)) {
                    excludedJars += metric.getValue();
                } else if(metric.getType().equals(ScanMetricType.Class)) {
                    classes += metric.getValue();
                } else if(metric.getType().equals(ScanMetricType.ExcludedClass)) {
                    excludedClasses += metric.getValue();
                } else if(metric.getType().equals(ScanMetricType.Method)){
                    methods += metric.getValue();
                } else if(metric.getType().equals(ScanMetricType.SkippedGeneratedClass)) {
                    skippedGeneratedClasses += metric.getValue();
                } else if(metric.getType().equals(ScanMetricType.AnnotationExcludedClass)) {
                    excludedByAnnotationClasses += metric.getValue();
                }
                else if(ScanMetricType.PoisonPill.equals(metric.getType())){
                    LOG.info(SlMarkers.ALWAYS_PRINT, "scan report" +
                            " - jars: "                             + jars +
                            ", excluded jars: "                     + excludedJars +
                            ", classes included: "                  + classes +
                            ", classes excluded: "                  + excludedClasses +
                            ", with skippedGenerated: "             + skippedGeneratedClasses +
                            ", classes excluded by annotation: "    + excludedByAnnotationClasses +
                            ", methods: "                           +  methods +
                            ", total time: "                        + (System.currentTimeMillis() - metric.getValue())+ " ms");

                    break;
                }
            } catch (InterruptedException e) {
                // Any metric lost to the interruption stays out of the totals, and the loop keeps
                // waiting for more metrics.
                LOG.warn(SlMarkers.ALWAYS_PRINT, "metrics queue interrupted, possible information loss");
            }

        }
    }
}
