package io.velradex.onpremise.agents.integrations.cucumber;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

public class WeavingHandlerV2 extends VersionWeavingHandler<TestIdBuilders.TestIdBuilderV2>{

    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerV2.class);

    private TestIdBuilders.TestIdBuilderV2 testIdBuilder = new TestIdBuilders.TestIdBuilderV2();

    public WeavingHandlerV2(CucumberWeavingHelper weavingHelper) {
        super(weavingHelper);
    }

    public void handleScenarioStart(final TestCaseEventsWrappers.TestCaseStartedWrapper wrapper)
    {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent()));
                getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });

    }

    public void handleScenarioEnd(final TestCaseEventsWrappers.TestCaseFinishedWrapper wrapper) {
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
    
    public void handleScenarioStart(final PluginEventsWrappers.PluginTestCaseStartedEventWrapper wrapper)
    {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase()));
                LOG.info("handleScenarioStart - testId:{}", testId);
                getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });

    }

    public void handleScenarioEnd(final PluginEventsWrappers.PluginTestCaseFinishedEventWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase()));
                LOG.info("handleScenarioEnd - testId:{}", testId);
                getWeavingHelper().handleTestEnd(testId, wrapper.getTestResult(), wrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    public <T extends FilterPickle> boolean handleSkipScenario(final T wrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String testId = testIdBuilder.createTestId(wrapper);
                String scenarioId = testIdBuilder.createScenarioId(wrapper);
                TIAManager tiaManager = getWeavingHelper().getTiaManager();
                // If test is not excluded, it should not be skipped
                if (!tiaManager.isTestExcluded(testIdBuilder.extractFeatureName(wrapper.getFeatureUri()), scenarioId)) {
                    LOG.info("Feature '{}', scenario '{}' not found in excluded tests",
                            wrapper.getFeatureUri(), scenarioId);
                    return true;
                }

                getWeavingHelper().handleTestSkip(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                return false;
            }

            @Override
            public String getDescription() {
                return "apply TIA to scenario";
            }
        }, true);
    }
    
    public boolean handleShouldBeSkipped(final PickleWrappers.GherkinMessagesPickleWrapper pickleEventWrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String scenarioId = testIdBuilder.createScenarioId(pickleEventWrapper);
                String featureName = testIdBuilder.extractFeatureName(pickleEventWrapper.getFeatureUri());
                TIAManager tiaManager = getWeavingHelper().getTiaManager();
                boolean isTestExcluded = tiaManager.isTestExcluded(featureName, scenarioId);
                String testId = testIdBuilder.createTestId(pickleEventWrapper);
                if (isTestExcluded) {
                    LOG.debug("handleShouldBeSkipped test {} is excluded by TIA", testId);
                    getWeavingHelper().handleTestSkip(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                    LOG.info("WeavingHandlerV2.handleShouldBeSkipped Test '{}' was skipped according to TIA recommendations", testId);
                    return true;
                }

                LOG.debug("handleShouldBeSkipped test {} is not excluded by TIA", testId);
                return false;
            }

            @Override
            public String getDescription() {
                return "handle shouldBeSkipped";
            }
        }, false);
    }

    @Override
    @Generated
    public TestIdBuilders.TestIdBuilderV2 getTestIdBuilder() {
        return testIdBuilder;
    }

    @Generated
    public void setTestIdBuilder(TestIdBuilders.TestIdBuilderV2 testIdBuilder) {
        this.testIdBuilder = testIdBuilder;
    }
}
