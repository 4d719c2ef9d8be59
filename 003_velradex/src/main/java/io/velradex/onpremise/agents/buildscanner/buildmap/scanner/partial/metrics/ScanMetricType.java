/*
 * Kinds of scan metric; POISON_PILL makes the collector log its report and stop.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics;

public enum ScanMetricType {
    JAR,
    EXCLUDED_JAR,
    CLASS,
    EXCLUDED_CLASS,
    METHOD,
    POISON_PILL,
    SKIPPED_GENERATED_CLASS,
    ANNOTATION_EXCLUDED_CLASS
}
