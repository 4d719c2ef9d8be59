package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Getter;
import lombok.Setter;

/**
 * Singleton that receives callbacks woven into Cucumber code and routes them to the version
 * handlers. Every static entry point catches Throwable, so a failure here is reported and never
 * reaches the test run.
 */
public class CucumberWeavingHelper extends EventsDispatcherWrapper {

    private static Logger LOG = LogFactory.getLogger(CucumberWeavingHelper.class);

    private static final CucumberWeavingHelper INSTANCE = new CucumberWeavingHelper();

    @Getter
    private TIAManager tiaManager;


    @Getter
    @Setter
    private WeavingHandlerV1 handlerV1 = new WeavingHandlerV1(this);

    @Getter
    private WeavingHandlerV2 handlerV2 = new WeavingHandlerV2(this);



    private CucumberWeavingHelper() {}

    public static CucumberWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first non-null manager is kept; later calls are ignored, so the manager cannot be
     * swapped mid-run except through setTiaManagerForTestsOnly.
     */
    public static void start(TIAManager tiaManager) {
        if (INSTANCE.tiaManager == null) {
            INSTANCE.tiaManager = tiaManager;
        }
    }

    //////////////////////// V1 methods ////////////////////

    public static void handleCreatedFeature_V1(Object feature) {
        try {
            LOG.info("Invoked handleCreatedFeature_V1");
            // Features must be registered before scenarios start, because the v1 builder looks
            // feature names up in maps filled here.
            getInitializedInstance().handlerV1.addFeature(new FeatureWrappers.CucumberV1FeatureWrapper(feature));
        } catch (Throwable e) {
            reportException(e);
        }
    }

    public static void handleCreatedScenarioOrOutline_V1(Object scenario) {
        try {
            LOG.info("Invoked handleCreatedScenarioOrOutline_V1");
            getInitializedInstance().handlerV1.addScenarioOrOutline(new ScenarioWrappers.ScenarioWrapper(scenario));
        } catch (Throwable e) {
            reportException(e);
        }
    }

    /**
     * @param cucumberScenario
     * @return {{@code true}} if the scenario should be skipped
     */
    public static boolean notifyScenarioStart_V1(Object cucumberScenario) {
        // Returns true when the scenario should be skipped.
        try {
            return getInitializedInstance().handlerV1.handleScenarioStart(new ScenarioWrappers.CucumberScenarioWrapper(cucumberScenario));
        } catch (Throwable e) {
            // On any unexpected error the scenario is reported as not skipped, so it still runs.
            reportException(e);
            return false;
        }
    }

    public static void notifyScenarioEnd_V1(Object cucumberScenario, Object runtime) {
        try {
            getInitializedInstance().handlerV1.handleScenarioEnd(
                    new ScenarioWrappers.CucumberScenarioWrapper(cucumberScenario),
                    new ScenarioResultWrappers.RuntimeWrapper(runtime));
        } catch (Throwable e) {
            reportException(e);
        }
    }

    //////////////////////// V2 methods ////////////////////

    public static void notifyScenarioStart_V2(Object testCaseStarted) {
        try {
            getInitializedInstance().handlerV2.handleScenarioStart(new TestCaseEventsWrappers.TestCaseStartedWrapper(testCaseStarted));
        } catch (Throwable e) {
            reportException(e);
        }
    }

    public static void notifyScenarioEnd_V2(Object testCaseFinished) {
        try {
            getInitializedInstance().handlerV2.handleScenarioEnd(new TestCaseEventsWrappers.TestCaseFinishedWrapper(testCaseFinished));
        } catch (Throwable e) {
            reportException(e);
        }
    }


    //////////////////////// V5+ methods ////////////////////


    public static void notifyScenarioStart_V56(Object testCaseStarted) {
        try {
            getInitializedInstance().handlerV2.handleScenarioStart(new PluginEventsWrappers.PluginTestCaseStartedEventWrapper(testCaseStarted));
        } catch (Throwable e) {
            reportException(e);
        }
    }

    public static void notifyScenarioEnd_V56(Object testCaseFinished) {
        try {
            getInitializedInstance().handlerV2.handleScenarioEnd(new PluginEventsWrappers.PluginTestCaseFinishedEventWrapper(testCaseFinished));
        } catch (Throwable e) {
            reportException(e);
        }
    }

    //////////////////////// TIA related methods ////////////////////


    /**
     * When the scenario matches the filters, lets the TIA handler decide whether it still does.
     * @param matchFilters the filter decision without the TIA effect
     * @param pickleEvent
     * @return the filter decision after applying TIA recommendations
     */
    public static boolean handleSkipTest_V2(boolean matchFilters, Object pickleEvent) {
        // The wrapper is built before the filter check, so a bad pickle is reported even when it
        // would not be filtered.
        try {
            PickleEventWrappers.PickleEventWrapper wrapper = new PickleEventWrappers.PickleEventWrapper(pickleEvent);
            // TIA is only consulted for scenarios already matching the filters; a false decision
            // stays false. If the TIA call throws, the original decision is returned unchanged.
            if (matchFilters)
                matchFilters = getInitializedInstance().handlerV2.handleSkipScenario(wrapper);
        } catch (Throwable e) {
            reportException(e);
        }
        return matchFilters;
    }

    /**
     * When the scenario matches the filters, lets the TIA handler decide whether it still does.
     * @param matchFilters the filter decision without the TIA effect
     * @param pickle
     * @return the filter decision after applying TIA recommendations
     */
    public static boolean handleSkipTest_V56(boolean matchFilters, Object pickle) {
        try {
            PickleWrappers.PickleWrapper pickleWrapper = new PickleWrappers.PickleWrapper(pickle);
            if (matchFilters)
                matchFilters = getInitializedInstance().handlerV2.handleSkipScenario(pickleWrapper);
        } catch (Throwable e) {
            reportException(e);
        }
        return matchFilters;
    }

    /**
     * Woven at the end of the Cucumber JUnit Platform engine's PickleDescriptor.shouldBeSkipped:
     * a scenario excluded by TIA gets a skip result instead of the engine's own.
     * @param skipResult the engine's Node.SkipResult
     * @param pickleDescriptor the descriptor of the scenario
     * @return the skip result to use
     */
    public static Object handleShouldBeSkipped_V56(Object skipResult, Object pickleDescriptor) {
        try {
            PickleWrappers.GherkinMessagesPickleWrapper wrapper = new PickleWrappers.GherkinMessagesPickleWrapper(pickleDescriptor);
            if (getInitializedInstance().handlerV2.handleShouldBeSkipped(wrapper)) {
                return skipResult.getClass().getMethod("skip", String.class).invoke(null, "Skipped by VelraDex TIA");
            }
        } catch (Throwable e) {
            reportException(e);
        }
        return skipResult;
    }

    /**
     * Overwrites the manager unconditionally, bypassing the first-wins rule in start.
     */
    public static void setTiaManagerForTestsOnly(TIAManager tiaManager) {
        LOG.warn("'setTiaManagerForTestsOnly' was called.");
        INSTANCE.tiaManager = tiaManager;
    }

    private static void reportException(Throwable e) {
        reportException(CucumberWeavingHelper.class, "Unexpected error", e);
    }

    /**
     * Every entry point goes through here so initialization happens lazily on the first callback.
     */
    private static CucumberWeavingHelper getInitializedInstance() {
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }
}
