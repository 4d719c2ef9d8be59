package io.velradex.onpremise.agents.testng.listeners;

import org.testng.ITestClass;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.log4testng.Logger;

/**
 * Reports a whole suite test (suite name and test name) as a single test id instead of individual
 * methods.
 */
public class TestNGSuiteTestListener extends TestNGTestAggregationListener {
    private static final Logger LOG = Logger.getLogger(TestNGSuiteTestListener.class);

    /**
     * This flag is per listener instance and is never reset, so one enabled method in any context
     * keeps later contexts from being treated as fully skipped.
     */
    private boolean hasEnabledTests = false;

    @Override
    protected String buildTestId(ITestResult testResult) {
        return buildTestId(testResult.getTestContext());
    }

    private String buildTestId(ITestContext testContext) {
        return TestNGMethodNameUtils.buildTestId(testContext.getSuite().getName(), testContext.getName());
    }

    /**
     * This only records whether any enabled method exists. Nothing is reported per method, and
     * scanning stops once one enabled method is found.
     */
    protected void detectMethodsSkippedByAnnotation(ITestClass testClass) {
        if (hasEnabledTests) {
            return;
        }

        for (ITestNGMethod method:testClass.getTestMethods()) {
            if (method.getEnabled()) {
                hasEnabledTests = true;
                break;
            }
        }
    }

    @Override
    public void onFinish(ITestContext iTestContext) {
        // When every method is disabled, the test is reported as started and then skipped, so it
        // still appears in the results.
        if (!hasEnabledTests) {
            String testId = buildTestId(iTestContext);
            reportTestStart(testId);
            setTestResultSkip(iTestContext, testId);
            LOG.info(String.format("Suite test '%s' is skipped, since all test methods of all classes are skipped", testId));
        }
        super.onFinish(iTestContext);
    }
}
