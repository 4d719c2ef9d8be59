/*
 * Wires the test-framework helpers to the shared events dispatcher and TIA manager. It also builds
 * the map from dotted class name to the MatchMethodVisitorCreator that instruments that class. The
 * map is a static field, filled on the first getVisitorsCreators call and returned as the same
 * instance on every call. TestingFrameworksClassVisitor looks creators up in it by the class it
 * visits. addEntry normalizes names on the way in, and a later entry for the same name replaces
 * the earlier one.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberVisitorCreator;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberWeavingHelper;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4RunnerMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5WeavingHelper;
import io.velradex.onpremise.agents.integrations.soapui.SoapUIMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.soapui.SoapUIWeavingHelper;
import io.velradex.onpremise.agents.integrations.testng.TestNGMethodVisitorCreator;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Initiate all the required helpers.
 *
 */
public class TestFrameworkIntegrationsInitializer {

    private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationsInitializer.class);

    private static final String JUNIT3_TEST_RESULT_CLASS = "junit.framework.TestResult";

    /**
     * JUnit 4 and 5 keys carry the io.velradex.dependencies prefix, so they match classes under
     * that package and not the plain JUnit ones. The JUnit 3 and junitparams keys are plain names.
     */
    private static final String JUNIT4_RUN_NOTIFIER_CLASS = "io.velradex.dependencies.org.junit.runner.notification.RunNotifier";
    private static final String JUNIT4_BLOCK_CLASS_RUNNER = "io.velradex.dependencies.org.junit.runners.BlockJUnit4ClassRunner";
    private static final String JUNIT4_PARAMS_CLASS_RUNNER = "junitparams.JUnitParamsRunner";

    private static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS = "io.velradex.dependencies.org.junit.platform.launcher.core.ExecutionListenerAdapter";

    /**
     * Shared static map; getVisitorsCreators hands out this very instance, so entries added later
     * through addEntry are visible to anyone holding it.
     */
    private static Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();

    public static void initHelpers(TIAManager tiaManager, EventsDispatcher eventsDispatcher,
                                   ClassProvider classProvider, FeaturesData featuresData, InstrumentationSettings instrumentationSettings)
    {
        // Every helper receives the dispatcher before the start calls and AgentContext.initialize
        // run below.
        SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        // JUnit3 initialization
        JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        // JUnit 3 is the only helper here that also receives the class provider.
        JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);

        // JUnit4 initialization
        JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        // JUnit5 initialization
        JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        // cucumber init
        CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        SoapUIWeavingHelper.start(tiaManager);
        CucumberWeavingHelper.start(tiaManager);
        // Sets the Cucumber name feature from getRemoveCucumberLineNumber in the features data.
        CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());
        AgentContext.initialize(tiaManager, eventsDispatcher, featuresData);
    }

    public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators(InstrumentationSettings instrumentationSettings) {
        // Fills the map only while it is empty; see initMvCreators.
        initMvCreators(instrumentationSettings);
        return mvCreators;
    }

    private static void initMvCreators(InstrumentationSettings instrumentationSettings) {
        // Runs only while the map is empty, so once any entry exists, however it was added, later
        // settings such as the Cucumber flag have no effect.
        if (mvCreators.isEmpty()) {
            // JUnit version 3
            addEntry(JUNIT3_TEST_RESULT_CLASS, new JUnit3MethodVisitorCreator());

            // JUnit version 4
            addEntry(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4MethodVisitorCreator());
            // Each runner class gets its own JUnit4RunnerMethodVisitorCreator instance, while
            // RunNotifier gets the JUnit4MethodVisitorCreator.
            addEntry(JUNIT4_BLOCK_CLASS_RUNNER, new JUnit4RunnerMethodVisitorCreator());
            addEntry(JUNIT4_PARAMS_CLASS_RUNNER, new JUnit4RunnerMethodVisitorCreator());

            // JUnit version 5
            addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5MethodVisitorCreator());

            // TestNG
            new TestNGMethodVisitorCreator().registerMatchingClasses();

            // soapUI
            new SoapUIMethodVisitorCreator().registerMatchingClasses();

            // Cucumber
            if ( instrumentationSettings.getCucumberEnabled() )
                new CucumberVisitorCreator().registerMatchingClasses();

        }
    }

    public static void addEntry(String className, MatchMethodVisitorCreator mvCreator) {
        String srcClassName = className;
        // Names ClassNameConverter reports as internal are converted with binaryToClassName to the
        // dotted form used for lookups. Dotted names such as junit.framework.TestResult are stored
        // unchanged.
        if (ClassNameConverter.isInternalClassName(className)) {
            srcClassName = ClassNameConverter.binaryToClassName(className);
            LOG.debug("Internal class name was normalized: '{}'", srcClassName);
        }

        // put replaces any earlier creator for the same name, so the last registration for a class
        // wins.
        mvCreators.put(srcClassName, mvCreator);
    }

}
