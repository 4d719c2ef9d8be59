package io.velradex.agents.infra.integration.enums;

/**
 * What the integrated plugin runs: the build scan, the tests, or both.
 */
public enum ExecutionType {
    /**
     * Jackson matches these names exactly against the config value, so renaming a constant breaks
     * existing config files.
     */
    FULL,
    SCAN_ONLY,
    TESTS_ONLY
}
