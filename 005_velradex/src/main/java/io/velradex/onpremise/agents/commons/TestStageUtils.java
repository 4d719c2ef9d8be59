package io.velradex.onpremise.agents.commons;

/**
 * The test stage an agent runs in: "Unit Tests" is the one stage where the code under test is
 * filtered by the included packages and the test selection applies to unit tests.
 */
public final class TestStageUtils {

    public static final String UNIT_TESTS_STAGE = "Unit Tests";

    /**
     * Exact and case-sensitive, like the time clock configuration's check; null gives false.
     */
    public static boolean isUnitTestsStage(String testStage) {
        return UNIT_TESTS_STAGE.equals(testStage);
    }

    private TestStageUtils() {
    }
}
