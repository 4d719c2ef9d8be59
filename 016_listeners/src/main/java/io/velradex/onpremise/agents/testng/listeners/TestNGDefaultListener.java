/*
 * Default listener that keeps one dependency map and one set of started tests shared by all
 * instances. It fills the map from every test method when a test context starts, and uses it for
 * TIA decisions and end reports. When the connector excludes a test, each transitive dependent
 * gets a start event before the test is skipped. Start events are deduplicated under a class-wide
 * lock, and end reports carry the ended test's direct dependents.
 */
package io.velradex.onpremise.agents.testng.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.testng.ITestClass;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;

public class TestNGDefaultListener extends TestNGBaseListener {
    /**
     * Static, so all listener instances share it; resetState replaces it.
     */
    private static MethodDependencyMapping methodDependencyMapping = new MethodDependencyMapping();
    private static final Set<String> startedTests = new HashSet<>();

    @Override
    protected String buildTestId(ITestResult testResult) {
        return TestNGMethodNameUtils.toTestId(testResult.getMethod());
    }

    @Override
    public void beforeTestMethodsExecuted(ITestContext iTestContext) {
        List<ITestNGMethod> testMethods = Arrays.asList(iTestContext.getAllTestMethods());
        methodDependencyMapping.addDependentMethodsMapping(testMethods);
    }

    /**
     * dependentTests is transitive here, unlike the direct list attached to end reports.
     */
    protected boolean tryExcludeTestByTia(String testId, ITestNGMethod currentMethod, ITestResult result) {
        List<String> dependentTests = getDependentMethods(testId);

        if (getAgentConnectorCalls().shouldExcludeTest(currentMethod, dependentTests)) {
            reportDependentMethodsSkipped(dependentTests);
            skipTestMethod(result);
            return true;
        }

        return false;
    }

    protected void reportTestStart(String testId, Object[] params) {
        synchronized (TestNGDefaultListener.class) {
            String key;
            if (params != null && params.length > 0) {
                // The identity hash of the params array tells invocations of one parameterized
                // test apart, e.g. pkg.A.t.12345. Calls without params key on the test id alone.
                key = String.format("%s.%s", testId, System.identityHashCode(params));
            } else {
                key = testId;
            }

            if (!startedTests.contains(key)) {
                // Calls the base single-argument overload, which goes straight to the connector,
                // so this does not recurse into the override below.
                super.reportTestStart(testId);
                startedTests.add(key);
            }
        }
    }

    @Override
    protected void reportTestStart(String testId) {
        reportTestStart(testId, null);
    }

    protected void detectMethodsSkippedByAnnotation(ITestClass testClass) {
        for (ITestNGMethod method:testClass.getTestMethods()) {
            if (!method.getEnabled()) {
                // Disabled methods are identified by the test class name, not by the instance
                // class that toTestId uses.
                reportSkippedTest(TestNGMethodNameUtils.buildTestId(testClass.getName(), method.getMethodName()));
            }
        }
    }

    @Override
    public void onTestSuccess(ITestResult result) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        reportTestEnd(result, TestRunResult.PASSED);
    }

    @Override
    public void onTestFailure(ITestResult result) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        reportTestEnd(result, TestRunResult.FAILED);
    }

    public void onTestSkipped(ITestResult result) {
        if(alreadyInstrumentedForCucumber()) {
            return;
        }

        final String testId = TestNGMethodNameUtils.toTestId(result);

        handleMissingStartEventForVersion6_11(testId, result.getParameters());
        // A skipped test ends with duration 0; this call goes through the override that attaches
        // dependents.
        reportTestEnd(testId, 0L, TestRunResult.SKIPPED);
    }

    @Override
    public void onTestFailedButWithinSuccessPercentage(ITestResult result) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        reportTestEnd(result, TestRunResult.FAILED);
    }

    @Override
    protected void reportTestEnd(String testName, long duration, TestRunResult testResult) {
        super.reportTestEnd(testName, duration, testResult, methodDependencyMapping.getDependentMethods(testName));
    }

    /**
     * Walks the map depth-first. With A→[B] and B→[C], A yields [B, C], and each dependent comes
     * before its own dependents.
     */
    private List<String> getDependentMethods(String methodName) {
        List<String> result = new ArrayList<>();
        List<String> directlyDependentMethods = methodDependencyMapping.getDependentMethods(methodName);

        for (String dependentMethodName:directlyDependentMethods) {
            result.add(dependentMethodName);
            result.addAll(getDependentMethods(dependentMethodName));
        }
        return result;
    }

    private void reportDependentMethodsSkipped(List<String> dependentTests) {
        for (String dependentTest:dependentTests) {
            reportTestStart(dependentTest);
        }
    }

    private void reportTestEnd(ITestResult result, TestRunResult status) {
        // The duration is TestNG's end time minus its start time, in milliseconds.
        reportTestEnd(TestNGMethodNameUtils.toTestId(result), result.getEndMillis() - result.getStartMillis(), status);
    }

    /**
     * Replaces the shared map and empties the started set, since both outlive listener instances.
     */
    static void resetState() {
        methodDependencyMapping = new MethodDependencyMapping();
        startedTests.clear();
    }
}
