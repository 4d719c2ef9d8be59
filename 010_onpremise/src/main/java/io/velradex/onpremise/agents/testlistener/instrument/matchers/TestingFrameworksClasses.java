package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import lombok.Generated;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;

import java.util.HashMap;
import java.util.Map;

import static io.velradex.onpremise.agents.testlistener.instrument.matchers.JMeterMatcher.InstrumentKeys.JMETER_STANDARD_JMETER_ENGINE_CLASS;
import static io.velradex.onpremise.agents.testlistener.instrument.matchers.JMeterMatcher.InstrumentKeys.JMETER_TEST_PLAN_CLASS;
import static io.velradex.onpremise.agents.testlistener.instrument.matchers.JMeterMatcher.InstrumentKeys.JMETER_THREAD_CLASS;

/*
Holds the list of classes which belongs to testing frameworks which the agent has integrated to
 */
public class TestingFrameworksClasses {

    private final static String SUREFIRE_FORK_BOOTER_CLASS = ClassNameConverter.hashtagToClassName("org#apache#maven#surefire#booter#ForkedBooter");
    private final static String SELENIUM_REMOTE_WEB_DRIVER_CLASS = "org.openqa.selenium.remote.RemoteWebDriver";

    private Map<String, MatchMethodVisitorCreator> classMvCreatorsMap = new HashMap<>();

    public TestingFrameworksClasses(FeaturesData features, InstrumentationSettings instrumentationSettings) {
        putSurefireClasses(features);
        putJMeterClasses(features);
        putSeleniumClasses(features);

        classMvCreatorsMap.putAll(TestFrameworkIntegrationsInitializer.getVisitorsCreators(instrumentationSettings));
    }

    private void putSurefireClasses(FeaturesData features) {
        if(!features.isShutdownOnSurefireExit()) return;
        classMvCreatorsMap.put(SUREFIRE_FORK_BOOTER_CLASS, new SurefireMatcher());
    }

    private void putSeleniumClasses(FeaturesData features) {
        if(!features.isEnableSeleniumColoring()) return;
        classMvCreatorsMap.put(SELENIUM_REMOTE_WEB_DRIVER_CLASS, new SeleniumMatcher());
    }

    private void putJMeterClasses(FeaturesData features) {
        if(!features.isAddJMeterListener()) return;
        classMvCreatorsMap.put(JMETER_THREAD_CLASS, new JMeterMatcher());
        classMvCreatorsMap.put(JMETER_STANDARD_JMETER_ENGINE_CLASS, new JMeterMatcher());
        classMvCreatorsMap.put(JMETER_TEST_PLAN_CLASS, new JMeterMatcher());
    }

    public MatchMethodVisitorCreator get(String className) {
        return classMvCreatorsMap.get(className);
    }

    @Generated
    public Map<String, MatchMethodVisitorCreator> getClassMvCreatorsMap() {
        return classMvCreatorsMap;
    }
}
