/*
 * Collects, per class name, the method visitor creators used to instrument testing framework
 * classes. The constructor adds Surefire, JMeter and Selenium entries when their features are on,
 * then merges in the creators supplied by TestFrameworkIntegrationsInitializer. get looks up a
 * single class, and getClassMvCreatorsMap hands the whole map to the weaver.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.java.footprints.config.FeaturesData;

import java.util.HashMap;
import java.util.Map;

/**
 * Provide the method visitor creator for every instrumented testing framework class.
 */
public class TestingFrameworksClasses {

    private static final String SUREFIRE_FORK_BOOTER_CLASS = ClassNameConverter.hashtagToClassName("org#apache#maven#surefire#booter#ForkedBooter");
    /**
     * Unlike the Surefire name, this key is a dotted literal and is not passed through
     * hashtagToClassName.
     */
    private static final String SELENIUM_REMOTE_WEB_DRIVER_CLASS = "org.openqa.selenium.remote.RemoteWebDriver";

    private Map<String, MatchMethodVisitorCreator> classMvCreatorsMap = new HashMap<>();

    /**
     * The integration creators are merged last, so if a put method already added a class name, the
     * integration's creator replaces it.
     */
    public TestingFrameworksClasses(FeaturesData features) {
        putSurefireClasses(features);
        putJMeterClasses(features);
        putSeleniumClasses(features);

        // visitor creators registered by the test frameworks integrations
        classMvCreatorsMap.putAll(TestFrameworkIntegrationsInitializer.getVisitorsCreators());
    }

    private void putSurefireClasses(FeaturesData features) {
        if (features.isShutdownOnSurefireExit()) {
            classMvCreatorsMap.put(SUREFIRE_FORK_BOOTER_CLASS, new SurefireMatcher());
        }
    }

    private void putSeleniumClasses(FeaturesData features) {
        if (features.isEnableSeleniumColoring()) {
            classMvCreatorsMap.put(SELENIUM_REMOTE_WEB_DRIVER_CLASS, new SeleniumMatcher());
        }
    }

    private void putJMeterClasses(FeaturesData features) {
        if (features.isAddJMeterListener()) {
            // One flag registers three JMeter classes, each with its own JMeterMatcher.
            classMvCreatorsMap.put(JMeterMatcher.InstrumentKeys.JMETER_THREAD_CLASS, new JMeterMatcher());
            classMvCreatorsMap.put(JMeterMatcher.InstrumentKeys.JMETER_STANDARD_JMETER_ENGINE_CLASS, new JMeterMatcher());
            classMvCreatorsMap.put(JMeterMatcher.InstrumentKeys.JMETER_TEST_PLAN_CLASS, new JMeterMatcher());
        }
    }


    public MatchMethodVisitorCreator get(String className) {
        return this.classMvCreatorsMap.get(className);
    }

    public Map<String, MatchMethodVisitorCreator> getClassMvCreatorsMap() {
        // This returns the field itself, not a copy, so any change a caller makes shows up in
        // later get calls.
        return classMvCreatorsMap;
    }

}
