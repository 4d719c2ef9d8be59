/*
 * Connects Cucumber v2 test-case events to the weaving helper under ids built by the
 * TestIdBuilderV2 it owns. Start and finish events each wrap the event's pickle in a new
 * PickleEventWrapper, rebuild the id, and report the start, or the end with its result and
 * duration. Skipping is a separate query: handleSkipScenario asks the TIA manager whether the
 * scenario is excluded and, if it is, reports it as skipped.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

public class WeavingHandlerV2 extends VersionWeavingHandler<TestIdBuilders.TestIdBuilderV2> {
    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerV2.class);

    private TestIdBuilders.TestIdBuilderV2 testIdBuilder;

    public WeavingHandlerV2(CucumberWeavingHelper weavingHelper) {
        super(weavingHelper);
        this.testIdBuilder = new TestIdBuilders.TestIdBuilderV2();
    }

    public void handleScenarioStart(TestCaseEventsWrappers.TestCaseStartedWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                // No exclusion check happens here; that decision is made only in
                // handleSkipScenario.
                String testId = testIdBuilder.createTestId(new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent()));
                getWeavingHelper().handleTestStart(testId, TestFramework.Cucumber);
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });
    }

    public void handleScenarioEnd(TestCaseEventsWrappers.TestCaseFinishedWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent()));
                getWeavingHelper().handleTestEnd(testId, wrapper.getTestResult(), wrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    /**
     * The return value is the reverse of WeavingHandlerV1.handleScenarioStart: true means the
     * scenario is not excluded, and false means it was excluded and reported as skipped.
     */
    public boolean handleSkipScenario(PickleEventWrappers.PickleEventWrapper wrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String testId = testIdBuilder.createTestId(wrapper);
                String scenarioId = testIdBuilder.createScenarioId(wrapper);
                // Exclusion is looked up by the extracted feature name and the scenario id, while
                // the log line below prints the full URI instead of the extracted name.
                if (!getWeavingHelper().getTiaManager().isTestExcluded(testIdBuilder.extractFeatureName(wrapper.getFeatureUri()), scenarioId)) {
                    LOG.info("Feature '{}', scenario '{}' not found in excluded tests", wrapper.getFeatureUri(), scenarioId);
                    return true;
                }
                getWeavingHelper().handleTestSkip(testId, TestFramework.Cucumber);
                LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                return false;
            }

            @Override
            public String getDescription() {
                return "apply TIA to scenario";
            }
        }, true);
    }

    @Override
    public TestIdBuilders.TestIdBuilderV2 getTestIdBuilder() {
        return testIdBuilder;
    }

    /**
     * Replaces the builder for every later event on this handler.
     */
    public void setTestIdBuilder(TestIdBuilders.TestIdBuilderV2 testIdBuilder) {
        this.testIdBuilder = testIdBuilder;
    }
}
