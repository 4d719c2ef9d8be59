/*
 * Builds the lookup from dotted class name to the matcher that decides which of that class's
 * methods to instrument. Each framework has its own feature flag. When a flag is off, that
 * framework's classes get no entry, so get returns null for them, and the class visitor and the
 * weaver treat null as nothing to instrument.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;

import java.util.HashMap;

public class TestingFrameworksClasses {
    /**
     * This key alone comes from ClassNameConverter rather than from a dotted literal.
     */
    private static final String SUREFIRE_FORK_BOOTER_CLASS = ClassNameConverter.hashtagToClassName("org#apache#maven#surefire#booter#ForkedBooter");
    private static final String JUNIT3_TEST_RESULT_CLASS = "junit.framework.TestResult";
    private static final String JUNIT4_RUN_NOTIFIER_CLASS = "org.junit.runner.notification.RunNotifier";
    private static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS = "org.junit.platform.launcher.core.ExecutionListenerAdapter";
    private static final String TESTNG_INVOKER_CLASS = "org.testng.internal.Invoker";
    private static final String SELENIUM_REMOTE_WEB_DRIVER_CLASS = "org.openqa.selenium.remote.RemoteWebDriver";

    /**
     * Keys are dotted class names. A later put with the same key replaces the earlier matcher, so
     * the call order in the constructor settles any clash.
     */
    private HashMap<String, AbstractMatcher> testingFrameworksClasses = new HashMap<>();

    /**
     * Feature flags are read only here, so later changes to FeaturesData do not alter this table.
     */
    public TestingFrameworksClasses(FeaturesData features) {
        putSurefireClasses(features);
        putJunit3Classes(features);
        putJunit4Classes(features);
        putJunit5Classes(features);
        putTestNGClasses(features);
        putJMeterClasses(features);
        putSeleniumClasses(features);
    }

    private void putSurefireClasses(FeaturesData features) {
        if (features.isShutdownOnSurefireExit()) {
            testingFrameworksClasses.put(SUREFIRE_FORK_BOOTER_CLASS, new SurefireMatcher());
        }
    }

    private void putJunit3Classes(FeaturesData features) {
        if (features.isAddJunit3Listener()) {
            testingFrameworksClasses.put(JUNIT3_TEST_RESULT_CLASS, new JUnit3Matcher());
        }
    }

    private void putJunit4Classes(FeaturesData features) {
        if (features.isAddJunit4Listener()) {
            testingFrameworksClasses.put(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4Matcher());
        }
    }

    private void putJunit5Classes(FeaturesData features) {
        if (features.isAddJunit5Listener()) {
            testingFrameworksClasses.put(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5Matcher());
        }
    }

    private void putTestNGClasses(FeaturesData features) {
        if (features.isAddTestNGListener()) {
            testingFrameworksClasses.put(TESTNG_INVOKER_CLASS, new TestNGMatcher());
        }
    }

    private void putSeleniumClasses(FeaturesData features) {
        if (features.isEnableSeleniumColoring()) {
            testingFrameworksClasses.put(SELENIUM_REMOTE_WEB_DRIVER_CLASS, new SeleniumMatcher());
        }
    }

    /**
     * JMeter is the only framework mapped from three classes, and each of its keys gets its own
     * JMeterMatcher instance.
     */
    private void putJMeterClasses(FeaturesData features) {
        if (features.isAddJMeterListener()) {
            testingFrameworksClasses.put(JMeterMatcher.InstrumentKeys.JMETER_THREAD_CLASS, new JMeterMatcher());
            testingFrameworksClasses.put(JMeterMatcher.InstrumentKeys.JMETER_STANDARD_JMETER_ENGINE_CLASS, new JMeterMatcher());
            testingFrameworksClasses.put(JMeterMatcher.InstrumentKeys.JMETER_TEST_PLAN_CLASS, new JMeterMatcher());
        }
    }

    /**
     * Returns null for any name not registered, including classes whose flag was off when the
     * table was built.
     */
    public AbstractMatcher get(String className) {
        return testingFrameworksClasses.get(className);
    }

}
