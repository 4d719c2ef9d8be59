/*
 * Enumerates the kinds of counts a ScanMetric can report.
 */
package io.velradex.onpremise.agents.ftv.scanner.metrics;

public enum ScanMetricType {
    Jar,
    ExcludedJar,
    Class,
    ExcludedClass,
    Method,
    PoisonPill,
    SkippedGeneratedClass,
    AnnotationExcludedClass,

}
