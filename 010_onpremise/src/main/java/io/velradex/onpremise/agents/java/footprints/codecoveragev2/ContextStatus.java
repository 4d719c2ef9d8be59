package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

/**
 * The state of a thread's coverage context when it is started or closed.
 */
enum ContextStatus {
    /**
     * The thread had no coverage context to start or close.
     */
    NULL_COVERAGE_CONTEXT,
    UNEXPECTED,
    VALID
}
