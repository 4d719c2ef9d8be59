/*
 * Turns Cucumber v1 callbacks into test start, skip and end events. addFeature and
 * addScenarioOrOutline fill the shared builder's maps as Cucumber creates features and scenarios.
 * handleScenarioStart builds the test id, asks the TIA manager whether to exclude the scenario,
 * and reports either a skip or a start. handleScenarioEnd rebuilds the same id and reports the
 * result and duration.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import lombok.Getter;
import lombok.Setter;

/**
 * Handles the weaving callbacks of Cucumber v1 scenarios.
 */
public class WeavingHandlerV1 extends VersionWeavingHandler<TestIdBuilders.TestIdBuilderV1> {

    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerV1.class);

    /**
     * Shared by every callback here, so the maps it holds persist across scenarios. The setter
     * lets a caller replace it.
     */
    @Getter
    @Setter
    private TestIdBuilders.TestIdBuilderV1 testIdBuilder = new TestIdBuilders.TestIdBuilderV1();

    public WeavingHandlerV1(CucumberWeavingHelper weavingHelper) {
        super(weavingHelper);
    }

    public void addFeature(FeatureWrappers.CucumberV1FeatureWrapper wrapper) {
        // The URI is reduced to the bare file name, so "src/test/login.feature" becomes "login".
        testIdBuilder.addFeature(wrapper.getFeatureUri(), wrapper.getFeatureName());
    }

    public void addScenarioOrOutline(ScenarioWrappers.ScenarioWrapper wrapper) {
        testIdBuilder.addScenario(wrapper.getScenarioName(), wrapper.getScenarioLine());
    }

    /**
     * Returns true when the scenario must be skipped. The caller acts on that value.
     */
    public boolean handleScenarioStart(ScenarioWrappers.CucumberScenarioWrapper wrapper) {

        // The error result is false: if the id cannot be built, the error is reported and the
        // scenario still runs.
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
                                          @Override
                                          public boolean run() {
                                              String testId = testIdBuilder.createTestId(wrapper);
                                              if (isScenarioExcluded(wrapper, testId)) {
                                                  return true;
                                              }

                                              // Reached only when TIA did not exclude the
                                              // scenario. Either a skip or a start is reported,
                                              // never both.
                                              getWeavingHelper().handleTestStart(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                                              return false;
                                          }

                                          private boolean isScenarioExcluded(ScenarioWrappers.CucumberScenarioWrapper scenario, String testId) {
                                              // TIA is queried by the feature file name and the
                                              // scenario id ("name:line"), not by the combined
                                              // test id.
                                              String featureName = testIdBuilder.extractFeatureName(scenario.getFeatureUri());

                                              String scenarioId = testIdBuilder.createScenarioId(scenario);
                                              if (getWeavingHelper().getTiaManager().isTestExcluded(featureName, scenarioId)) {
                                                  // The skip is reported under the same test id a
                                                  // start would have used.
                                                  getWeavingHelper().handleTestSkip(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                                                  LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                                                  return true;
                                              } else {
                                                  LOG.info("feature '{}', scenario '{}' not found in excluded tests", featureName, scenarioId);
                                              }
                                              return false;
                                          }

                                          @Override
                                          public String getDescription() {
                                              // Appears in the reported error as "Failed to handle
                                              // start scenario; error:" followed by the exception
                                              // message.
                                              return "handle start scenario";
                                          }
                                      }
                , false);
    }

    public void handleScenarioEnd(final ScenarioWrappers.CucumberScenarioWrapper scenarioWrapper, final ScenarioResultWrappers.RuntimeWrapper runtimeWrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                // Rebuilt from the wrapper rather than stored, so it matches the start id only
                // while the URI, name and line are unchanged.
                String testId = testIdBuilder.createTestId(scenarioWrapper);
                getWeavingHelper().handleTestEnd(testId, runtimeWrapper.getTestResult(), runtimeWrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

}
