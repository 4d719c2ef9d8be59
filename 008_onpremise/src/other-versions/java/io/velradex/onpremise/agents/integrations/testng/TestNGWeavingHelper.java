/*
 * Turns TestNG listener callbacks into test start and end events, all kept on one shared
 * singleton. Each public entry point returns at once while Cucumber is running, wraps the raw
 * TestNG objects, and hands any Throwable to reportException so nothing is thrown back into
 * TestNG. A start arrives through notifyTestStartOrEndEvent on BEFORE_INVOCATION. An end arrives
 * through notifyTestEndEvent, its 6.9 collection variant, or the after-invocation path when the
 * Gradle property is set. Skips reported for 6.14 are remembered by name and closed when that test
 * starts, and disabled tests collected by the detector are reported as a start plus a skipped end
 * when notifyExcludedTests(false) is called.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.infra.TestFrameworkIntegrationHelper;
import io.velradex.onpremise.agents.integrations.infra.TestResult;
import io.velradex.onpremise.agents.integrations.infra.TestsCounter;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import io.velradex.onpremise.agents.tia.core.TestNGDisabledTestsDetector;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

import org.testng.IInvokedMethod;
import org.testng.ITestResult;
import org.testng.internal.invokers.InvokedMethodListenerMethod;

public class TestNGWeavingHelper extends TestFrameworkIntegrationHelper
{
    private static Logger LOG = LogFactory.getLogger(TestNGWeavingHelper.class);

    public static final String BEFORE_INVOCATION_METHOD = "BEFORE_INVOCATION";

    public static final String AFTER_INVOCATION_METHOD = "AFTER_INVOCATION";

    private static final TestNGWeavingHelper INSTANCE = new TestNGWeavingHelper();

    //Skipped tests reported for TestNG 6.14; they are ended as skipped when their start is handled
    private ConcurrentHashMap<String, Integer> reportedSkippedTests_6_14 = new ConcurrentHashMap<>();

    /**
     * Collects disabled tests until handleExcludedTests stops detection, reads the results and
     * clears them; the setter can swap in another detector on the shared instance.
     */
    private TestNGDisabledTestsDetector disabledTestsDetector = new TestNGDisabledTestsDetector();

    private TestNGWeavingHelper()
    {}

    public static TestNGWeavingHelper getInstance()
    {
        return INSTANCE;
    }

    public static TestNGDisabledTestsDetector getDisabledTestsDetector()
    {
        return INSTANCE.disabledTestsDetector;
    }

    public static void setDisabledTestsDetector(TestNGDisabledTestsDetector disabledTestsDetector)
    {
        INSTANCE.disabledTestsDetector = disabledTestsDetector;
    }

    /**
     * Returns early with a warning on any null argument. The callback kind comes from calling
     * name() on listenerMethod by reflection. Methods the wrapper does not see as tests are
     * ignored before any result is wrapped.
     */
    public static void notifyTestStartOrEndEvent(InvokedMethodListenerMethod listenerMethod,
                                              IInvokedMethod invokedMethod,
                                              ITestResult testResult)
    {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        if (listenerMethod == null) {
            LOG.warn("'notifyEvent': listenerMethod is null.");
            return;
        }

        if (invokedMethod == null) {
            LOG.warn("'notifyEvent': invokedMethod is null.");
            return;
        }

        if (testResult == null) {
            LOG.warn("'notifyEvent': testResult is null.");
            return;
        }

        try {
            // Initialization is ensured before any event is dispatched through the inherited
            // dispatcher and counter.
            TestNGWeavingHelper testNGWeavingHelper = getInitializedInstance();

            TestNGInvokedMethodWrapper invokedMethodWrapper = new TestNGInvokedMethodWrapper(invokedMethod);

            if (!invokedMethodWrapper.isTestMethod()) {
                LOG.debug("Ignoring method: '{}'", invokedMethodWrapper.getTestMethodName());
                return;
            }

            TestNGResultWrappers.ResultWrapper testResultWrapper = new TestNGResultWrappers.ResultWrapper(testResult);

            String listenerMethodType = testNGWeavingHelper.getListenerMethodType(listenerMethod);
            if (BEFORE_INVOCATION_METHOD.equals(listenerMethodType)) {
                testNGWeavingHelper.handleTestStart(invokedMethodWrapper, testResultWrapper);
            }
            // The two checks are independent ifs. The end is handled here only when the system
            // property is true; otherwise it comes through notifyTestEndEvent.
            if (AFTER_INVOCATION_METHOD.equals(listenerMethodType) &&
                    SystemPropertiesHelper.getBoolProperty("sl.gradleTestngBefore.6.9.13")) {
                //Gradle with TestNG prior to 6.9.13: the test end is handled here
                testNGWeavingHelper.handleTestEndForGradleAndTestNgBefore_6_9_13(testResultWrapper);
            }
        } catch (Throwable e) {
            reportException(TestNGWeavingHelper.class, "Unexpected error in 'notifyTestStartOrEndEvent', failed to analyze test event ", e);
        }
    }

    public static void notifyTestEndEvent(Object testResult) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        try {
            TestNGWeavingHelper helper = getInitializedInstance();
            new TestEndHandler(testResult, helper).handle();
        } catch (Throwable e) {
            reportException(TestNGWeavingHelper.class, "Unexpected error in 'notifyTestEndEvent'," +
                    " failed to produce test end event", e);
        }
    }

    /**
     * Unwraps the 6.9 result collection into its single result object and delegates. The Cucumber
     * check happens inside notifyTestEndEvent.
     */
    public static void notifyTestEndEvent_6_9(Object resultCollection)
    {
        try {
            notifyTestEndEvent(new TestNGResultWrappers.ResultCollectionWrapper_6_9(resultCollection)
                .getSingleResultObject());
        } catch (Throwable e) {
            reportException(TestNGWeavingHelper.class, "Unexpected error in 'notifyTestEndEvent_6_9',"
                + " failed to produce test end event", e);
        }
    }

    /**
     * Only records the test name; no event is sent here. The skipped end is sent later from
     * handleTestStart when a test with that name starts.
     */
    public static void notifyTestSkippedEvent_from_6_14(Object testMethod) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        try {
            INSTANCE.rememberSkippedTest(testMethod);
        } catch (Throwable e) {
            reportException(TestNGWeavingHelper.class,"Unexpected error in 'notifyTestSkippedEvent_vers_6_14'," +
                    " failed to analyze test skip event", e);
        }
    }

    /**
     * Only the call with start == false reports disabled tests; a call with true does nothing.
     */
    public static void notifyExcludedTests(boolean start)
    {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }
        if (!start) {
            try {
                INSTANCE.handleExcludedTests();
            } catch (Throwable e) {
                reportException(TestNGWeavingHelper.class, "Unexpected error in 'notifyExcludedTests', failed to analyze test skip event", e);
            }
        }
    }

    public void handleTestEndForGradleAndTestNgBefore_6_9_13(TestNGResultWrappers.ResultWrapper testResult)
    {
        try {
            new TestEndHandler(testResult, this).handle();
        } catch (Throwable e) {
            reportException(TestNGWeavingHelper.class, "Unexpected error in 'afterInvocation'", e);
        }
    }

    /**
     * Clears the detector data and the remembered 6.14 skips, and installs a fresh counter, so the
     * singleton starts from an empty state.
     */
    public void resetUseForTestsOnly() {
        disabledTestsDetector.clearData();
        reportedSkippedTests_6_14.clear();
        this.setTestsCounter(new TestsCounter());
    }

    /**
     * Hands out the result of clone() on the shared counter rather than the counter itself.
     */
    public static TestsCounter cloneTestCounters() {
        return INSTANCE.getTestsCounter().clone();
    }

    /**
     * The start event is sent first through the inherited overload, then a remembered skip is
     * ended at once. The lookup only hits when getTestMethodName yields the same string
     * getClassAndMethodName stored. The entry is not removed, so every later start under that name
     * is also ended as skipped until resetUseForTestsOnly clears the map.
     */
    private void handleTestStart(TestNGInvokedMethodWrapper methodWrapper, TestNGResultWrappers.ResultWrapper testResult)
    {
        String testName = methodWrapper.getTestMethodName();

        handleTestStart(testName, TestFramework.TestNG);

        if (reportedSkippedTests_6_14.containsKey(testName)) {
            LOG.debug("test '{}' is skipped test for 6.14", testName);
            endSkippedTest(testName);
        }

    }

    /**
     * The stored Integer 0 is never read; only key presence matters, so a duplicate report just
     * overwrites the entry. Names rejected by StringUtils.isNotEmpty are not recorded.
     */
    private void rememberSkippedTest(Object testMethod) {
        TestNGMethodWrapper testMethodWrapper = new TestNGMethodWrapper(testMethod);

        String testName = testMethodWrapper.getClassAndMethodName();

        if (StringUtils.isNotEmpty(testName)) {
            reportedSkippedTests_6_14.put(testName, 0);
            LOG.debug("added skipped tests for 6.14:'{}'", testName);
        }
    }

    /**
     * Calls testEnd on the counter, then dispatches an end with SKIPPED and ZERO_TEST_DURATION
     * under the current execution id.
     */
    private void endSkippedTest(String testName) {

        TestResult result =  TestResult.SKIPPED;
        long duration = ZERO_TEST_DURATION;

        getTestsCounter().testEnd();
        LOG.debug("{}; ended test: '{}'; result:{} (TestNG value={})", getTestsCounter(), testName, result, ITestResult.SKIP);
        getEventsDispatcher().handleTestEnd(getExecutionId(), testName, duration, result);
    }

    /**
     * Detection is stopped before the disabled tests are read, and initialization is ensured
     * before any event is dispatched. Each name is built as class plus method, so class
     * "a.FooTest" with test "bar" becomes "a.FooTest.bar". The data is cleared once everything is
     * reported.
     */
    private void handleExcludedTests() {
        disabledTestsDetector.stopTestsDetection();

        LOG.debug("handling disabled tests (full print in TRACE): {}", disabledTestsDetector.getDataCollector().toStringDisabledTests());
        LOG.trace("disabled tests discovery data:{}", disabledTestsDetector.getDataCollector());

        ensureInitialized();

        for (String className : disabledTestsDetector.getDisabledTests().keySet()) {
            for (String testName : disabledTestsDetector.getDisabledTests().get(className)) {
                handleExcludedTest(String.format("%s.%s", className, testName));
            }
        }

        disabledTestsDetector.clearData();
    }

    /**
     * Sends the start straight through the dispatcher rather than the inherited handleTestStart,
     * then ends the test as skipped right away.
     */
    private void handleExcludedTest(String testName)
    {
        getTestsCounter().testStart();
        LOG.debug("{}; started skipped test: '{}'", getTestsCounter(), testName);
        getEventsDispatcher().handleTestStart(getExecutionId(), testName, TestFramework.TestNG);
        endSkippedTest(testName);
    }


    /**
     * Calls name() on the listener method object, so the result compares against
     * BEFORE_INVOCATION_METHOD or AFTER_INVOCATION_METHOD.
     */
    private String getListenerMethodType(Object listenerMethod) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException
    {
        return (String) ReflectionUtils.invokeInstanceMethod(listenerMethod, "name");
    }

    private static TestNGWeavingHelper getInitializedInstance()
    {
        INSTANCE.ensureInitialized();

        return INSTANCE;
    }

    private static boolean alreadyInstrumentedForCucumber(){
        return CucumberMonitor.INSTANCE.isCucumberRunning();
    }

    /**
     * Wraps one TestNG result, ignores non-test methods, maps the status to a TestResult, works
     * out the duration and passes all three to helper.handleTestEnd.
     */
    static class TestEndHandler {

        private TestNGResultWrappers.ResultWrapper testResultWrapper;
        private TestNGWeavingHelper helper;

        TestEndHandler(Object testResult, TestNGWeavingHelper helper) {
            this(new TestNGResultWrappers.ResultWrapper(testResult), helper);
        }

        public TestEndHandler(TestNGResultWrappers.ResultWrapper testResultWrapper, TestNGWeavingHelper helper) {
            this.testResultWrapper = testResultWrapper;
            this.helper = helper;
        }

        void handle() {

            if (!testResultWrapper.isTest()) {
                LOG.info("Ignoring method '{}'", testResultWrapper.getMethodName());
                return;
            }

            String testName = testResultWrapper.getMethodName();
            TestResult result = parseResult(testName, testResultWrapper.getStatus());

            long duration = calculateDuration(result);

            helper.handleTestEnd(testName, result, duration);
        }


        /**
         * SUCCESS_PERCENTAGE_FAILURE counts as FAILED and CREATED counts as SKIPPED. Any other int
         * is logged and also reported as FAILED.
         */
        private TestResult parseResult(String testName, int status) {
            switch (status) {
                case ITestResult.SUCCESS:
                    return TestResult.PASSED;
                case ITestResult.FAILURE:
                /* no break */
                case ITestResult.SUCCESS_PERCENTAGE_FAILURE:
                    return TestResult.FAILED;
                case ITestResult.SKIP:
                /* no break */
                case ITestResult.CREATED:
                    return TestResult.SKIPPED;
                default:
                    LOG.warn("Received unsupported value of test result status '{}' for test '{}'; set status 'FAILED'.", status, testName);
                    return TestResult.FAILED;
            }
        }

        /**
         * For a non-skipped test the duration is end minus start; start 1000 and end 1250 give
         * 250.
         */
        private long calculateDuration(TestResult result) {

            //Skipped tests are reported with zero duration
            if (TestResult.SKIPPED.equals(result)) {
                return ZERO_TEST_DURATION;
            }

            return testResultWrapper.getEndMillis() - testResultWrapper.getStartMillis();
        }
    }


}
