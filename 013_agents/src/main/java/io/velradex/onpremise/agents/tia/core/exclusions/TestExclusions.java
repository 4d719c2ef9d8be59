/*
 * Both values sit in final fields set once by the constructor, which checks neither for null. The
 * getters hand back the same references, so callers of a TestExclusionsProvider get the status and
 * the dictionary together.
 */
package io.velradex.onpremise.agents.tia.core.exclusions;

import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

/**
 * The excluded tests of a run and the test selection status they were given with.
 */
public class TestExclusions {

    private final TestSelectionStatus testSelectionStatus;
    private final ExcludedTestsDisctionary excludedTests;

    public TestExclusions(TestSelectionStatus testSelectionStatus, ExcludedTestsDisctionary excludedTests) {
        this.testSelectionStatus = testSelectionStatus;
        this.excludedTests = excludedTests;
    }

    public TestSelectionStatus getTestSelectionStatus() {
        return testSelectionStatus;
    }

    public ExcludedTestsDisctionary getExcludedTests() {
        return excludedTests;
    }
}
