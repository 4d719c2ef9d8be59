package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.List;

/**
 * Answers the TestNG listener's test impact questions from the TIA manager's excluded tests.
 * Test ids are "className.methodName"; an id without a dot has no class.
 */
public class TestNGTia {

    private final TIAManager tiaManager;

    public TestNGTia(TIAManager tiaManager) {
        this.tiaManager = tiaManager;
    }

    /**
     * A test is skipped only when it is excluded and so is every test that depends on it, since
     * TestNG skips the dependents of a skipped test.
     */
    public boolean shouldExclude(String testClassName, String testMethodName, List<String> dependentTestNames) {
        // A null manager means there is no test impact data, so nothing is excluded.
        if (tiaManager == null || !tiaManager.isTestExcluded(testClassName, testMethodName)) {
            return false;
        }
        // A null dependents list is treated like an empty one.
        if (dependentTestNames != null) {
            for (String dependentTestName : dependentTestNames) {
                if (!isTestExcluded(dependentTestName)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isTestExcluded(String testId) {
        if (tiaManager == null || testId == null) {
            return false;
        }
        // The last dot splits class from method, so "com.acme.FooTest.testBar" gives class
        // "com.acme.FooTest" and method "testBar". A trailing dot gives an empty method name.
        int lastDot = testId.lastIndexOf('.');
        if (lastDot == -1) {
            return tiaManager.isTestExcluded(ExcludedTestsDisctionary.NO_CLASS_TEST, testId);
        }
        return tiaManager.isTestExcluded(testId.substring(0, lastDot), testId.substring(lastDot + 1));
    }
}
