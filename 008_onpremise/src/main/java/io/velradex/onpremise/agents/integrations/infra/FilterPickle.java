package io.velradex.onpremise.agents.integrations.infra;

/**
 * A Cucumber scenario as the filters see it, before it runs: the feature file it comes from and
 * its name and line, which make its test id.
 */
public interface FilterPickle {

    /**
     * Together with name and line this forms the test id, so these values must stay the same
     * between runs.
     */
    String getFeatureUri();

    String getScenarioName();

    int getScenarioLine();
}
