/*
 * Adds up scan metrics that arrive on a shared blocking queue and logs one summary line when a
 * poison pill arrives. Producers put ScanMetric items on the queue, and run takes them one at a
 * time on its own thread, adding each value to the counter for its type. The counters are plain
 * fields changed only inside run, so the report covers every metric taken before the pill.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.util.concurrent.BlockingQueue;

import io.velradex.dependencies.org.slf4j.Logger;

public class MetricsCollector implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(MetricsCollector.class);

    private final BlockingQueue<ScanMetric> metricsQueue;

    /**
     * Running totals, one per metric type, each starting at zero and increased only by values
     * taken from the queue.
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
        while (true) {
            try {
                // take blocks until a metric is available, so the thread waits instead of spinning
                // between scan events.
                ScanMetric metric = metricsQueue.take();
                if (metric.getType().equals(ScanMetricType.JAR)) {
                    // Compound assignment narrows the long value to int, as Java does for += on an
                    // int field.
                    jars += metric.getValue();
                } else if (metric.getType().equals(ScanMetricType.EXCLUDED_JAR)) {
                    excludedJars += metric.getValue();
                } else if (metric.getType().equals(ScanMetricType.CLASS)) {
                    classes += metric.getValue();
                } else if (metric.getType().equals(ScanMetricType.EXCLUDED_CLASS)) {
                    excludedClasses += metric.getValue();
                } else if (metric.getType().equals(ScanMetricType.METHOD)) {
                    methods += metric.getValue();
                } else if (metric.getType().equals(ScanMetricType.SKIPPED_GENERATED_CLASS)) {
                    skippedGeneratedClasses += metric.getValue();
                } else if (metric.getType().equals(ScanMetricType.ANNOTATION_EXCLUDED_CLASS)){
                    excludedByAnnotationClasses += metric.getValue();
                } else if (ScanMetricType.POISON_PILL.equals(metric.getType())) {
                    // the poison pill's value holds the scan start time in millis
                    LOG.info(SlMarkers.ALWAYS_PRINT,
                            "scan report - jars: " + jars +
                                    ", excluded jars: " + excludedJars +
                                    ", classes included: " + classes +
                                    ", classes excluded: " + excludedClasses +
                                    ", with skippedGenerated: " + skippedGeneratedClasses +
                                    ", classes excluded by annotation: " + excludedByAnnotationClasses +
                                    ", methods: " + methods +
                                    ", total time: " + (System.currentTimeMillis() - metric.getValue()) + " ms"
                    );
                    // Leaving the loop ends run, so metrics queued after the pill are never read;
                    // the reported time is current millis minus the pill's value, e.g. 1500 ms for
                    // a pill carrying a start time 1500 ms earlier.
                    break;
                }
            } catch (InterruptedException e) {
                // The interrupt is only logged and the loop goes back to take, so only the poison
                // pill stops collection.
                LOG.warn(SlMarkers.ALWAYS_PRINT, "metrics queue interrupted, possible information loss");
            }
        }
    }

}
