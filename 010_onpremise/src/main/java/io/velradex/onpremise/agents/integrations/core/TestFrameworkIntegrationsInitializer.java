/*
 * Wires the test-framework integrations into the agent and keeps one static registry mapping class
 * names to method-visitor creators. initHelpers hands the shared events dispatcher to the
 * singleton weaving helpers, starts the SoapUI and Cucumber helpers with the TIA manager, copies a
 * feature flag and then initializes AgentContext. getVisitorsCreators fills the registry on its
 * first call and returns the map itself. addEntry is the public way to put an entry into the
 * registry, normalizing the key first.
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

public class TestFrameworkIntegrationsInitializer {
    private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationsInitializer.class);

    private static final String JUNIT3_TEST_RESULT_CLASS                    = "junit.framework.TestResult";
    private static final String JUNIT4_RUN_NOTIFIER_CLASS                   = "org.junit.runner.notification.RunNotifier";
    private static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS     = "org.junit.platform.launcher.core.ExecutionListenerAdapter";

    /**
     * Shared by every caller and never cleared; it is a plain HashMap with no locking, filled
     * lazily by initMvCreators and by addEntry.
     */
    private static Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();

    public static void initHelpers(TIAManager tiaManager, EventsDispatcher eventsDispatcher, ClassProvider classProvider,
                                   FeaturesData featuresData, InstrumentationSettings instrumentationSettings) {
        SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);
        JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        // Only SoapUI and Cucumber have a start step here; the JUnit helpers just receive their
        // dispatcher (and for JUnit3 the class provider).
        SoapUIWeavingHelper.start(tiaManager);
        CucumberWeavingHelper.start(tiaManager);

        // Copies the removeCucumberLineNumber flag from featuresData onto the CucumberNameHelper
        // singleton.
        CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());
        AgentContext.initialize(tiaManager, eventsDispatcher);
    }

    /**
     * Returns the live static map, not a copy, so changes a caller makes to it change the registry
     * for everyone.
     */
    public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators(InstrumentationSettings instrumentationSettings) {
        initMvCreators(instrumentationSettings);
        return mvCreators;
    }

    private static void initMvCreators(InstrumentationSettings instrumentationSettings) {
        // Defaults are added only while the map is empty, so the settings passed on later calls
        // are ignored, e.g. turning Cucumber on after the first call adds nothing. If addEntry was
        // called before the first call, the map is not empty and these defaults are skipped
        // entirely.
        if (mvCreators.isEmpty()) {
            addEntry(JUNIT3_TEST_RESULT_CLASS, new JUnit3MethodVisitorCreator());
            addEntry(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4MethodVisitorCreator());
            addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5MethodVisitorCreator());
            // TestNG, SoapUI and (when enabled) Cucumber add their entries through their own
            // registerMatchingClasses instead of an addEntry call here.
            new TestNGMethodVisitorCreator().registerMatchingClasses();
            new SoapUIMethodVisitorCreator().registerMatchingClasses();
            if (instrumentationSettings.getCucumberEnabled()) {
                new CucumberVisitorCreator().registerMatchingClasses();
            }
        }
    }

    /**
     * Names that ClassNameConverter reports as internal are converted with binaryToClassName
     * before storing; other names are stored as given. A second entry for the same key replaces
     * the earlier creator.
     */
    public static void addEntry(String className, MatchMethodVisitorCreator mvCreator) {
        String srcClassName = className;
        if (ClassNameConverter.isInternalClassName(className)) {
            srcClassName = ClassNameConverter.binaryToClassName(className);
            LOG.debug("Internal class name was normalized: '{}'", srcClassName);
        }

        mvCreators.put(srcClassName, mvCreator);
    }
}
