/*
 * Wires the test-framework integrations into the agent. initHelpers hands the shared events
 * dispatcher to each weaving helper, starts the SoapUI and Cucumber helpers with the TIA manager,
 * sets the Cucumber name flag and finally initializes AgentContext. Separately,
 * getVisitorsCreators fills, on first use, a static map from a framework class name to the
 * MatchMethodVisitorCreator that handles it. addEntry stores entries in that map under normalized
 * class-name keys.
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
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.HashMap;
import java.util.Map;

public class TestFrameworkIntegrationsInitializer 
{
	private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationsInitializer.class);

	private static final String JUNIT3_TEST_RESULT_CLASS = "junit.framework.TestResult";
	private static final String JUNIT4_RUN_NOTIFIER_CLASS = "org.junit.runner.notification.RunNotifier";
	private static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS = "org.junit.platform.launcher.core.ExecutionListenerAdapter";

	/**
	 * Shared static state: getVisitorsCreators returns this same map rather than a copy, so
	 * changes made by a caller are seen by every later caller.
	 */
	private static Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();
	
	public static void initHelpers(TIAManager tiaManager,
								   EventsDispatcher eventsDispatcher,
								   ClassProvider classProvider,
								   FeaturesData featuresData){
		// initialize the weaving helpers
		SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
		JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
		// JUnit3 is the only helper here that also receives the class provider.
		JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);
		JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
		JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
		CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

		// Both start calls come after every helper has its dispatcher, and AgentContext is
		// initialized only after the helpers are started.
		SoapUIWeavingHelper.start(tiaManager);
		CucumberWeavingHelper.start(tiaManager);
		CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());
		AgentContext.initialize(tiaManager, eventsDispatcher, featuresData);
	}
	
	/**
	 * Runs the lazy fill before returning, so a caller never has to call initMvCreators first.
	 */
	public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators() {
		initMvCreators();
		return mvCreators;
	}
	
	private static void initMvCreators() {
		// The fill runs only while the map is empty. If addEntry was called before the first
		// getVisitorsCreators, the three JUnit entries and the three self-registrations below are
		// all skipped.
		if (mvCreators.isEmpty()) {
			addEntry(JUNIT3_TEST_RESULT_CLASS, new JUnit3MethodVisitorCreator());
			addEntry(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4MethodVisitorCreator());
			addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5MethodVisitorCreator());
			
			// The following integrations register their entries themselves
			new TestNGMethodVisitorCreator().registerMatchingClasses();
			new SoapUIMethodVisitorCreator().registerMatchingClasses();
			new CucumberVisitorCreator().registerMatchingClasses();
		}
	}
	
	/**
	 * Names that ClassNameConverter reports as internal are rewritten with binaryToClassName
	 * before being used as the key; other names are kept as given. A later entry with the same key
	 * replaces the earlier creator.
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
