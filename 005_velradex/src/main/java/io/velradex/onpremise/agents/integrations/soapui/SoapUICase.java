package io.velradex.onpremise.agents.integrations.soapui;

/**
 * Represents structure on methods in soapui that should be instrumented
 *
 */
public enum SoapUICase {

    /**
     * Each constant selects one injection point: START and SKIP are injected on method entry, END
     * on method exit.
     */
    TEST_CASE_START,
    TEST_CASE_END,
    TEST_CASE_SKIP
}
