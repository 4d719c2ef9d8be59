/*
 * Collapses TestNG's per-method events into one record per test id, built by the subclass's
 * buildTestId, and reports start and end once per test. Records live in a static map shared by
 * every listener instance and are guarded by the class-level lock. onTestStart creates a record,
 * the success, failure and skip callbacks merge each method's outcome into it, and onFinish
 * reports the end of each test whose recorded context is the finishing one. When
 * alreadyInstrumentedForCucumber() is true, the start, finish and result-update paths do no
 * aggregation.
 */
package io.velradex.onpremise.agents.testng.listeners;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.log4testng.Logger;

public abstract class TestNGTestAggregationListener extends TestNGBaseListener {

    private static final Logger LOG = Logger.getLogger(TestNGTestAggregationListener.class);

    public static final TestRunResult DEFAULT_TEST_RUN_RESULT = TestRunResult.PASSED;
    /**
     * Keyed by test id and static, so several tests or contexts share one map; every mutation is
     * done under the TestNGTestAggregationListener.class lock.
     */
    @Getter
    private static Map<String, TestRunInfo.TestRunDetails> aggregatedTests = new HashMap<>();


    @Override
    protected boolean tryExcludeTestByTia(String testId, ITestNGMethod currentMethod, ITestResult result) {
        // An excluded method is skipped and also recorded as a SKIPPED outcome, so onFinish still
        // reports an end for its test.
        if (getAgentConnectorCalls().isTestExcluded(testId)) {
            skipTestMethod(result);
            setTestResultSkip(result.getTestContext(), testId);

            LOG.debug(String.format("testId '%s'' set skipped by TIA", testId));
            return true;
        }

        return false;
    }

    @Override
    protected void beforeTestMethodsExecuted(ITestContext testContext) {
        // do nothing
    }

    @Override
    protected void reportTestStart(String testId) {
        // Check-then-set under the lock, so when several methods of one test start concurrently,
        // only the first reaches super.reportTestStart; the lock is reentrant, so the nested lock
        // in addTest does not block.
        synchronized (TestNGTestAggregationListener.class) {
            if (!isTestStartReported(testId)) {
                super.reportTestStart(testId);
                setTestStartReported(testId);
            }
        }

    }

    @Override
    protected void reportTestEnd(String testId, long duration, TestRunResult testResult) {
        // Same once-only guard as for the start, so a test id is never ended twice even if
        // onFinish runs for several contexts.
        synchronized (TestNGTestAggregationListener.class) {
            if (!isTestEndReported(testId)) {
                super.reportTestEnd(testId, duration, testResult);
                setTestEndReported(testId);
            }
        }
    }

    @Override
    public void onTestStart(ITestResult tr) {
        super.onTestStart(tr);

        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        addTest(tr);
    }

    @Override
    public void onFinish(ITestContext testContext) {
        super.onFinish(testContext);

        if(alreadyInstrumentedForCucumber()) {
            return;
        }

        // finalize test reporting
        synchronized (TestNGTestAggregationListener.class) {
        // Records can belong to other contexts, so only those whose last recorded context is this
        // one are ended here.
        for(String testId : aggregatedTests.keySet()) {
            TestRunInfo.TestRunDetails runResult = aggregatedTests.get(testId);
            // A record created by a start event but never given a result has no context yet and is
            // left unreported.
            if(null == runResult.getTestContext()) {
                continue;
            }

            // A record with a context but no merged result is reported as passed.
            if(null == runResult.getResult())
                runResult.setResult(DEFAULT_TEST_RUN_RESULT);

            // testNG has only method events, the test result is emulated from the aggregated method results.
            if (runResult.getTestContext() == testContext) {
                // Duration is forced to 0 for skipped tests because skip outcomes carry an end
                // time of 0; e.g. started 1000 and two methods ending at 1400 and 1500 report 500.
                reportTestEnd(testId, TestRunResult.SKIPPED == runResult.getResult() ? 0 : runResult.getDuration(),
                        runResult.getResult());
            }
        }
        }
    }

    @Override
    public void onTestSuccess(ITestResult tr) {
        super.onTestSuccess(tr);
        updateTestRunInfo(tr, TestRunResult.PASSED);
    }

    @Override
    public void onTestFailure(ITestResult tr) {
        super.onTestFailure(tr);
        updateTestRunInfo(tr, TestRunResult.FAILED);
    }

    @Override
    public void onTestFailedButWithinSuccessPercentage(ITestResult tr) {
        super.onTestFailedButWithinSuccessPercentage(tr);
        updateTestRunInfo(tr, TestRunResult.FAILED);
    }

    public void onTestSkipped(ITestResult tr) {
        // handle missing method start event for TestNG 6.11
        handleMissingStartEventForVersion6_11(TestNGMethodNameUtils.toTestIdAsClassName(tr));
        // setTestResultSkip creates the record if no start event arrived, so a skip without a
        // prior start is still aggregated.
        setTestResultSkip(tr.getTestContext(), buildTestId(tr));
    }

    protected void setTestResultSkip(ITestContext testContext, String testId) {
        synchronized (TestNGTestAggregationListener.class) {
            TestRunInfo.TestRunDetails runInfo = getTestData(testId);

            runInfo.setTestContext(testContext);
            runInfo.appendMethodEndResult(0L, TestRunResult.SKIPPED);
            aggregatedTests.put(testId, runInfo);
        }
    }

    private void addTest(ITestResult tr) {
        addTest(buildTestId(tr), tr.getStartMillis());
    }

    private boolean addTest(String className) {
        // A record created lazily here starts at the current time rather than at a TestNG start
        // time.
        return addTest(className, System.currentTimeMillis());
    }

    private boolean addTest(String testName, long startTime) {
        synchronized (TestNGTestAggregationListener.class) {
            // An existing record is never replaced, so it keeps the start time of the first method
            // that added it; the return value tells whether a new record was made.
            if (!aggregatedTests.containsKey(testName)) {

                aggregatedTests.put(testName, new TestRunInfo.TestRunDetails(startTime));
                LOG.debug(String.format("added test '%s''", testName));

                return true;
            }
        }

        return false;
    }

    private TestRunInfo.TestRunDetails getTestData(String testId) {
        // ensure test class was added. It removes guessing which method will be run first.
        addTest(testId);

        // Never null after the addTest call above, which is why the null checks in the is*Reported
        // methods are only defensive.
        return aggregatedTests.get(testId);
    }

    private boolean isTestStartReported(String testId) {
        TestRunInfo.TestRunDetails testRunResult = getTestData(testId);
        return testRunResult != null && testRunResult.isTestStartReported();
    }

    private void setTestStartReported(String testId) {
        TestRunInfo.TestRunDetails runInfo = getTestData(testId);

        runInfo.setTestStartReported(true);
        aggregatedTests.put(testId, runInfo);
    }

    private boolean isTestEndReported(String testId) {
        TestRunInfo.TestRunDetails testRunResult = getTestData(testId);
        return testRunResult != null && testRunResult.isTestEndReported();
    }

    private void setTestEndReported(String testId) {
        TestRunInfo.TestRunDetails runInfo = getTestData(testId);

        runInfo.setTestEndReported(true);
        aggregatedTests.put(testId, runInfo);
    }

    private void updateTestRunInfo(ITestResult testNgResult, TestRunResult testResult) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        String testId = buildTestId(testNgResult);
        synchronized (TestNGTestAggregationListener.class) {
            // Relies on onTestStart having added the record for this id.
            TestRunInfo.TestRunDetails runInfo = aggregatedTests.get(testId);

            // The record's end time only moves forward, so the last-finishing method sets the
            // test's end.
            runInfo.appendMethodEndResult(testNgResult.getEndMillis(), testResult);
            runInfo.setTestContext(testNgResult.getTestContext());
            aggregatedTests.put(testId, runInfo);

            LOG.debug(String.format("updated testId '%s': %s", testId, runInfo));
        }
    }

    /**
     * Empties the static map so that records do not carry over between runs in the same JVM.
     */
    static void resetState() {
        aggregatedTests.clear();
    }

}
