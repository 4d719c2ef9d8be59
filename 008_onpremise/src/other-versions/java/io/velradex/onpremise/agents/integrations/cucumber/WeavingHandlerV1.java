/*
 * Connects Cucumber v1 scenario callbacks to the weaving helper, reporting each scenario's start,
 * skip or end under a test id built by the TestIdBuilderV1 it owns. Feature and scenario
 * registrations are passed on to that builder. When a scenario starts, the TIA manager is asked
 * whether it is excluded, using the feature name and scenario id; an excluded scenario is reported
 * as skipped instead of started. Start and end each rebuild the id from the wrapper, so the two
 * events match only if the wrapper gives the same URI, name and line both times.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

public class WeavingHandlerV1 extends VersionWeavingHandler<TestIdBuilders.TestIdBuilderV1> {
    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerV1.class);

    private TestIdBuilders.TestIdBuilderV1 testIdBuilder;

    public WeavingHandlerV1(CucumberWeavingHelper weavingHelper) {
        super(weavingHelper);
        this.testIdBuilder = new TestIdBuilders.TestIdBuilderV1();
    }

    public void addFeature(FeatureWrappers.CucumberV1FeatureWrapper wrapper) {
        this.testIdBuilder.addFeature(wrapper.getFeatureUri(), wrapper.getFeatureName());
    }

    public void addScenarioOrOutline(ScenarioWrappers.ScenarioWrapper wrapper) {
        this.testIdBuilder.addScenario(wrapper.getScenarioName(), wrapper.getScenarioLine());
    }


    public boolean handleScenarioStart(ScenarioWrappers.CucumberScenarioWrapper wrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String testId = testIdBuilder.createTestId(wrapper);
                // A return of true means the scenario was excluded; handleTestSkip is reported for
                // it and handleTestStart is never called.
                if (isScenarioExcluded(wrapper, testId)) {
                    return true;
                }
                getWeavingHelper().handleTestStart(testId, TestFramework.Cucumber);
                return false;
            }

            private boolean isScenarioExcluded(ScenarioWrappers.CucumberScenarioWrapper wrapper, String testId) {
                // The exclusion lookup uses the bare feature name and the scenario id as separate
                // keys, not the combined test id.
                String featureName = testIdBuilder.extractFeatureName(wrapper.getFeatureUri());
                String scenarioId = testIdBuilder.createScenarioId(wrapper);
                if (getWeavingHelper().getTiaManager().isTestExcluded(featureName, scenarioId)) {
                    getWeavingHelper().handleTestSkip(testId, TestFramework.Cucumber);
                    LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                    return true;
                }

                LOG.info("feature '{}', scenario '{}' not found in excluded tests", featureName, scenarioId);
                return false;
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        }, false);
    }

    public void handleScenarioEnd(ScenarioWrappers.CucumberScenarioWrapper scenarioWrapper, ScenarioResultWrappers.RuntimeWrapper runtimeWrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(scenarioWrapper);
                getWeavingHelper().handleTestEnd(testId, runtimeWrapper.getTestResult(), runtimeWrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    @Override
    public TestIdBuilders.TestIdBuilderV1 getTestIdBuilder() {
        return testIdBuilder;
    }

    /**
     * Replaces the builder for every later event; features and scenarios registered on the old
     * builder are not carried over.
     */
    public void setTestIdBuilder(TestIdBuilders.TestIdBuilderV1 testIdBuilder) {
        this.testIdBuilder = testIdBuilder;
    }
}
