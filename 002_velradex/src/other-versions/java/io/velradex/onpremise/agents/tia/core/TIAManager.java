/*
 * Loads the set of tests to exclude and answers lookups against it. start() fills an
 * ExcludedTestsDisctionary, either from a local file or from the tests management service, and
 * only when TIA is enabled. The query methods then delegate to that dictionary. Until something
 * has been added to it, isExcluded returns false for every test, so queries made before start(),
 * or after a load that added nothing, exclude nothing.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;
import lombok.Getter;
import lombok.Setter;

import java.util.Set;

/**
 * Main TIA logic manager
 */
public final class TIAManager {

    private static Logger LOG = LogFactory.getLogger(TIAManager.class);

    @Getter
    @Setter
    private TIAConfiguration configuration;
    @Getter
    @Setter
    private ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
    @Setter
    private TestsMngmtServiceHandler testsMngServiceProxy;
    @Getter
    private TestNGDisabledTestsDetector testngDisabledTestsDetector;

    public TIAManager(TIAConfiguration configuration, TestNGDisabledTestsDetector testngDisabledTestsDetector) {
        this.configuration = configuration;
        this.testngDisabledTestsDetector = testngDisabledTestsDetector;
    }

    public void start() {
        if (isEnabled()) {
            initExcludedTests();
        } else {
            LOG.info("TIA is disabled");
        }
    }

    public boolean isEnabled() {
        return this.configuration.getTiaSettings().isEnabled();
    }

    /**
     * Builds the service handler even when the file path is used. Any Throwable thrown while
     * loading is logged and reported to the agent lifecycle instead of being rethrown. Tests added
     * before the failure stay in the dictionary.
     */
    public void initExcludedTests() {
        initTestsMngServiceProxy();
        try {
            if (this.configuration.getTiaSettings().getInputFile().isEmpty()) {
                GetTestsRecommendationsResult result = testsMngServiceProxy.getExcludedTests(
                        new GetExcludedTestsRequest(this.configuration.getBuildSessionId(), this.configuration.getTestStage(),
                                this.configuration.getModule()));
                // On a non-OK status nothing is added, so the dictionary stays empty.
                if (result.isStatusCodeOk()) {
                    fillTestsDictionary(result);
                }
            } else {
                ExcludedTestsFileReader.readTests(this.configuration.getTiaSettings().getInputFile(), excludedTests);
                if (!excludedTests.getClassMethodsMap().isEmpty()) {
                    LOG.info("Excluded tests were initialized from file");
                }
            }
        } catch (Throwable e) {
            String errorMsg = "Exception on init of excluded tests, TIA will be disabled";
            LOG.warn(errorMsg, e);
            AgentLifeCycle.notifyException(TIAManager.class, errorMsg, e);
        }

    };

    public boolean isTestExcluded(String className, String methodName) {
        return excludedTests.isExcluded(className, methodName);
    }

    public Set<String> getClassExcludedMethods(String className) {
        return excludedTests.getClassMethods(className);
    }

    /**
     * Returns null when no test of the class is in the dictionary. The class name is converted
     * first so it matches the keys built from fully qualified test names.
     */
    public TestFramework detectHiddenTestClass(ClassSignature classSig) {
        return excludedTests.getClassFramework(ClassNameConverter.binaryToClassName(classSig.getClassName()));
    }

    public void updateDisabledTestNGTests(String className, String testName) {
        // The detector may be null, in which case disabled TestNG tests are not tracked.
        if (testngDisabledTestsDetector != null) {
            testngDisabledTestsDetector.addInstrumentedDisabledTest(className, testName);
        }
    }

    /**
     * Adds to existing entries without clearing, so a second call accumulates tests. A null
     * response object adds nothing.
     */
    protected void fillTestsDictionary(GetTestsRecommendationsResult result) {
        if (result.getResponseObject() != null) {
            TestsRecommendationsResponse responseData = result.getResponseObject();
            for (TestsRecommendationsResponse.BaseTestInfo testInfo : responseData.getExcludedTests()) {
                excludedTests.addTest(testInfo.getName(), testInfo.getTestFramework());
            }
        }

        // An empty map means addTest never ran, so the dictionary is still unpopulated and every
        // lookup reports the test as not excluded.
        if (excludedTests.getClassMethodsMap().isEmpty()) {
            LOG.info("Empty excluded tests were recieved from server, TIA will be disabled");
        } else {
            LOG.info("Excluded tests were recieved from server");
        }
    }

    protected void initTestsMngServiceProxy() {
        // Creates the handler only when none was set, so one injected through the setter
        // beforehand is kept.
        if (testsMngServiceProxy == null) {
            testsMngServiceProxy = new TestsMngmtServiceHandler(configuration.getToken(), configuration.getServer(),
                    configuration.getProxy());
        }
    }

}
