package io.velradex.onpremise.agents.tia.core;

/**
 * Why test selection is or is not in effect for this run; sent with the test events.
 */
public enum TestSelectionStatus {
    /**
     * Constant names are lower camel case, and renaming one changes what name() returns.
     */
    recommendedTests,
    disabled,
    disabledByConfiguration,
    recommendationsTimeout,
    recommendationsTimeoutOnServer,
    error
}
