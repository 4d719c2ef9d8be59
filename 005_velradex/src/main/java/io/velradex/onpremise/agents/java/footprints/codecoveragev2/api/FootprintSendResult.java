/*
 * Outcome of one footprint send attempt, deciding whether it is retried.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

enum FootprintSendResult {
    SUCCESS, FAILURE
}
