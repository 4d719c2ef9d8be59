package io.velradex.onpremise.agents.tia.core.exclusions;

/**
 * Supplies the tests excluded from this run, with the reason selection is or is not in effect.
 */
public interface TestExclusionsProvider {

    /**
     * Each call returns the exclusions that apply to the current run.
     */
    TestExclusions provideTestExclusions();
}
