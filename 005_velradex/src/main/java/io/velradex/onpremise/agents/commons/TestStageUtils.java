package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.constants.Constants;

/**
 * The test stage an agent runs in: "Unit Tests" is the one stage where the code under test is
 * filtered by the included packages and the test selection applies to unit tests.
 */
public final class TestStageUtils {

    /**
     * Exact and case-sensitive, like the time clock configuration's check; null gives false.
     */
    public static boolean isUnitTestsStage(String testStage) {
        // Calling equals on the constant keeps a null stage from throwing, so callers need no null
        // check.
        return Constants.DEFAULT_TEST_STAGE.equals(testStage);
    }

    private TestStageUtils() {
    }
}
