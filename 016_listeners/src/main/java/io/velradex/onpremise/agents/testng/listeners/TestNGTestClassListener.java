/*
 * Makes the test id the test class name, so every method of a class merges into one aggregated
 * test. A class whose test methods are all disabled is reported as skipped.
 */
package io.velradex.onpremise.agents.testng.listeners;

import org.testng.ITestClass;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.log4testng.Logger;

public class TestNGTestClassListener extends TestNGTestAggregationListener {

    private static final Logger LOG = Logger.getLogger(TestNGTestClassListener.class);

    @Override
    protected String buildTestId(ITestResult testResult) {
        return TestNGMethodNameUtils.toTestIdAsClassName(testResult.getMethod());
    }

    @Override
    protected void detectMethodsSkippedByAnnotation(ITestClass testClass) {
        boolean hasEnabledMethods = false;

        // Stops at the first enabled method, since one is enough to keep the class from being
        // reported as skipped.
        for (ITestNGMethod method : testClass.getTestMethods()) {
            if (method.getEnabled()) {
                hasEnabledMethods = true;
                break;
            }
        }

        if(!hasEnabledMethods) {
            // Uses the class name, matching the ids built by buildTestId.
            String testId = testClass.getName();

            reportSkippedTest(testId);
            LOG.info(String.format("Test class '%s' is skipped, since all test methods are skipped", testId));
        }
    }

}
