/*
 * Outcome of the build scan for one module; new module records start at NOT_LAUNCHED.
 */
package io.velradex.plugins.engine.api;

public enum BuildScanStatus {
    NOT_LAUNCHED,
    EXECUTED,
    FAILED,
    CACHE_USED
}
