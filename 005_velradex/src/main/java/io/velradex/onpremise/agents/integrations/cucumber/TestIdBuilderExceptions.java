/*
 * Groups the unchecked exceptions thrown while a test id is being built. Each concrete exception
 * extends the nested TestIdBuildException, so one catch of that type covers them all, and each
 * prefixes its message with one shared text.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

/**
 * These are runtime exceptions that may be thrown during the process of building TestID.
 */
public class TestIdBuilderExceptions {

    /**
     * Shared prefix that every message below starts with. The formats append to it after a space.
     */
    private static final String TEST_ID_PROBLEM = "TestId cannot be created:";

    public static class UndefinedFeatureUriException extends TestIdBuildException {

        public UndefinedFeatureUriException() {
            super(TEST_ID_PROBLEM + " undefined uri ");
        }
    }

    public static class UndefinedFeatureNameException extends TestIdBuildException {

        public UndefinedFeatureNameException(String input) {
            super(String.format(TEST_ID_PROBLEM + " undefined feature name ('%s')", input));
        }
    }

    public static class UndefinedScenarioNameException extends TestIdBuildException {

        public UndefinedScenarioNameException(String input) {
            super(String.format(TEST_ID_PROBLEM + " undefined scenario name ('%s')", input));
        }
    }

    public static class UndefinedScenarioLineException extends TestIdBuildException {

        public UndefinedScenarioLineException(Integer input, String scenarioName) {
            // The line is formatted with %d from an Integer, so a null line prints as "null" and a
            // negative line prints as its number.
            super(String.format(TEST_ID_PROBLEM + " scenario '%s' line is undefined ('%d')", scenarioName, input));
        }
    }

    /**
     * Base type that VersionWeavingHandler catches to report the failure instead of letting it
     * reach the test run. It is unchecked, so callers need not declare it.
     */
    public static class TestIdBuildException extends RuntimeException {

        public TestIdBuildException(String msg) {
            super(msg);
        }
    }
}
