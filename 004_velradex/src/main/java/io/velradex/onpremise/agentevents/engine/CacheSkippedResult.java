/*
 * Enumerates four results: success, resend required, error and unknown.
 */
package io.velradex.onpremise.agentevents.engine;

public enum CacheSkippedResult {
    SUCCESS,
    REQUIRE_RESEND,
    ERROR,
    UNKNOWN
}
