/*
 * Gives woven SoapUI code static entry points that report test case start and end events and apply
 * TIA exclusions, all through one eager singleton. Each entry point rejects null arguments,
 * derives a test id through WsdlTestCaseWrapper and drops the call if that fails, then initializes
 * the singleton and hands off to inherited event handlers, catching any Throwable. The TIAManager
 * is shared state that start sets once; applyTiaRecommendations relies on it, so a call before
 * start reaches skipTiaExcludedTest with a null manager and the resulting exception is only
 * reported.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

public class SoapUIWeavingHelper extends EventsDispatcherWrapper{

    private static final Logger LOG = LogFactory.getLogger(SoapUIWeavingHelper.class);

    private static final SoapUIWeavingHelper INSTANCE = new SoapUIWeavingHelper();

    /**
     * Set by start or by setTiaManagerForTestsOnly; read only by skipTiaExcludedTest.
     */
    private TIAManager tiaManager;

    private SoapUIWeavingHelper() {}


    public static SoapUIWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Assigns only while the field is null, so the first non-null manager wins and later calls
     * leave it in place.
     */
    public static void start(TIAManager tiaManager) {
        if (INSTANCE.tiaManager == null) {
            INSTANCE.tiaManager = tiaManager;
        }
    }


    /**
     * This method will be called before the test execution.
     * @param testCase SoapUI class WsdlTestCase
     */
    public static void notifyTestCaseStart(WsdlTestCase testCase) {
        if (testCase == null) {
            LOG.warn("'notifyTestCaseStart': testCase is null. Will not handle.");
            return;
        }

        // Resolved outside the try because extractTestId catches its own exceptions and signals
        // failure with null, which ends the call quietly.
        String testId = extractTestId(testCase);
        if (testId == null) return;

        try {
            getInitializedInstance().handleTestStart(testId, TestFramework.SoapUI);
        } catch (Throwable throwable) {
            reportException(SoapUIWeavingHelper.class,
                    String.format("Unexpected error on handling of start of the test case '%s'", testId),
                    throwable);
        }
    }

    /**
     * This method will be called after the test execution.
     * @param testCase SoapUI class WsdlTestCase
     * @param testRunner SoapUI class TestCaseRunner
     */
    public static void notifyTestCaseEnd(WsdlTestCase testCase, TestCaseRunner testRunner) {
        if (testCase == null) {
            LOG.warn("'notifyTestCaseEnd': testCase is null. Will not handle.");
            return;
        }

        if (testRunner == null) {
            LOG.warn("'notifyTestCaseEnd': testRunner is null for test case. Will not handle.");
            return;
        }

        String testId = extractTestId(testCase);
        if (testId == null) return;

        try {
            // Result and duration are read reflectively from the runner and degrade to FAILED and
            // 0 ms rather than throwing.
            TestCaseRunnerWrapper wrappedTestRunner = new TestCaseRunnerWrapper(testRunner);
            getInitializedInstance().handleTestEnd(testId, wrappedTestRunner.getResult(), wrappedTestRunner.getDuration());
        } catch (Throwable throwable) {
            reportException(SoapUIWeavingHelper.class,
                    String.format("Unexpected error on handling of end of the test case '%s'", testId),
                    throwable);
        }
    }


    /**
     * This method will be called to apply TIA recommendations (by exclusion of tests)
     * @param testCase SoapUI class WsdlTestCase
     */
    public static void applyTiaRecommendations(WsdlTestCase testCase) {
        if (testCase == null) {
            LOG.warn("'applyTiaRecommendations': testCase is null. Will not handle.");
            return;
        }

        String testId = extractTestId(testCase);
        if (testId == null) return;

        try {
            WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
            getInitializedInstance().skipTiaExcludedTest(wrappedTestCase);
        } catch (Throwable throwable) {
            reportException(SoapUIWeavingHelper.class,
                    String.format("Unexpected error on handling skipping of the test case '%s'", testId),
                    throwable);
        }

    }

    /**
     * For unit tests only
     */
    public static void setTiaManagerForTestsOnly(TIAManager tiaManager) {
        LOG.warn("'setTiaManagerForTestsOnly' was called.");
        INSTANCE.tiaManager = tiaManager;
    }


    /**
     * Normalized suite and case names are used for the TIA query, while the raw test id is used
     * for logging and the skip event. setDisabled comes first, so if it throws, no skip event is
     * sent.
     */
    private void skipTiaExcludedTest(WsdlTestCaseWrapper wrappedTestCase) throws Exception {
        String testSuiteName = wrappedTestCase.getNormalizedTestSuiteName();
        String testCaseName = wrappedTestCase.getNormalizedTestCaseName();
        String testId = wrappedTestCase.getTestId();

        if (!tiaManager.isTestExcluded(testSuiteName, testCaseName)) {
            LOG.info("Test case: '{}' not excluded by TIA.", testId);
            return;
        }
        LOG.info("Test case: '{}' excluded by TIA.", testId);
        wrappedTestCase.setDisabled();
        handleTestSkip(testId, TestFramework.SoapUI);
    }

    /**
     * Every entry point goes through here, so the base class is initialized before any handler is
     * called.
     */
    private static SoapUIWeavingHelper getInitializedInstance() {
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    /**
     * Only Exception is caught here; the null return is the signal each caller checks.
     */
    private static String extractTestId(WsdlTestCase testCase) {
        String testId;
        try {
            WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
            testId = wrappedTestCase.getTestId();
        } catch (Exception e) {
            LOG.warn("Unable to establish test id. Will not handle.");
            return null;
        }
        return testId;
    }

}
