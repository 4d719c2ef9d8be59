/*
 * Base TestNG listener that turns TestNG start and invocation callbacks into agent reports,
 * leaving test ids, pre-run bookkeeping and TIA exclusion to subclasses. onStart builds the
 * subclass's pre-run state and reports methods disabled by annotation. beforeInvocation reports
 * the start of each test method and then asks the subclass whether to skip it. Both callbacks
 * first return early when the connector says the run is already instrumented for Cucumber.
 * Skipping and the 6.11 start-event handling both depend on TestNG's version, which is read
 * reflectively.
 */
package io.velradex.onpremise.agents.testng.listeners;

import java.lang.reflect.Field;
import java.util.List;

import lombok.Getter;

import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.ITestClass;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.SkipException;
import org.testng.TestListenerAdapter;
import org.testng.TestRunner;
import org.testng.log4testng.Logger;

public abstract class TestNGBaseListener extends TestListenerAdapter implements IInvokedMethodListener {
    final static Logger LOG = Logger.getLogger(TestNGBaseListener.class);
    public final static String SKIPPED_BY_TIA_MESSAGE = "Skipped by VelraDex TIA";
	private static final String TESTNG_VERSION_6_11 = "6.11";
	private static final int VERSION_SIX = 6;
	private static final String UNDETERMINED_VERSION = "0.0.0";

	private Object agentConnector;
    /**
     * Created only by initAgentConnectorCalls, so setAgentConnector or initAgentConnectorCalls
     * must run before any callback that reports or checks Cucumber instrumentation.
     */
    @Getter
    private TestNGAgentRuntimeConnectorCalls agentConnectorCalls;

    public void initAgentConnectorCalls() {
        agentConnectorCalls = new TestNGAgentRuntimeConnectorCalls(agentConnector);
        LOG.info("agentConnectorCalls init done");
    }

    public void setAgentConnector(Object agentConnector) {
        this.agentConnector = agentConnector;
        initAgentConnectorCalls();
    }

    @Override
    public void onStart(ITestContext iTestContext) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        // The order matters: subclass state such as the dependency map is built before
        // annotation-skipped methods are reported and before any test is invoked.
        super.onStart(iTestContext);
        beforeTestMethodsExecuted(iTestContext);
        detectTestsSkippedByAnnotation(iTestContext);
    }

    /**
     * Reports the start of every invoked test method and then tries to exclude it by TIA.
     * Non-test methods are ignored.
     */
    @Override
    public void beforeInvocation(IInvokedMethod method, ITestResult testResult) {
        if (alreadyInstrumentedForCucumber()) {
            return;
        }

        if(!method.isTestMethod()) {
            LOG.debug("Skip non-test method " + method.getTestMethod());
            return;
        }

        ITestNGMethod currentMethod = testResult.getMethod();
        String testId = buildTestId(testResult);

        // The params are passed so that subclasses can tell parameterized invocations apart; the
        // base overload ignores them.
        reportTestStart(testId, testResult.getParameters());

        if (tryExcludeTestByTia(testId, currentMethod, testResult)) {
            LOG.debug(String.format("Method '%s' was skipped by TIA", currentMethod.getMethodName()));
        }
    }

    protected abstract String buildTestId(ITestResult testResult);

    protected abstract boolean tryExcludeTestByTia(String testId, ITestNGMethod currentMethod, ITestResult result);

    protected abstract void beforeTestMethodsExecuted(ITestContext iTestContext);

    protected abstract void detectMethodsSkippedByAnnotation(ITestClass testClass);

    public void afterInvocation(IInvokedMethod method, ITestResult testResult) {

    }

    protected void reportTestStart(String testId) {
        agentConnectorCalls.reportTestStart(testId);
    }

    protected void reportTestStart(String testId, Object[] params) {
        reportTestStart(testId);
    }

    protected void reportTestEnd(String testId, long duration, TestRunResult testResult) {
        agentConnectorCalls.reportTestEnd(testId, duration, testResult);
    }

    protected void reportTestEnd(String testId, long duration, TestRunResult testResult, List<String> dependencies) {
        agentConnectorCalls.reportTestEnd(testId, duration, testResult, dependencies);
    }

    protected void reportSkippedTest(String testId) {
        agentConnectorCalls.reportSkippedTest(testId);
    }

    /**
     * When running on TestNG 6.11, reports the start event of the given test, which was not reported before.
     */
    protected void handleMissingStartEventForVersion6_11(String testId, Object[] params) {
		// This is an exact string match, so only a version reported as exactly 6.11 triggers the
		// extra start event; the undetermined 0.0.0 never does.
		if (TESTNG_VERSION_6_11.equals(getTestNGVersion())) {
			reportTestStart(testId, params);
		}
    }

    protected void handleMissingStartEventForVersion6_11(String testId) {
        handleMissingStartEventForVersion6_11(testId, null);
    }

    private void detectTestsSkippedByAnnotation(ITestContext iTestContext) {
        // Test classes are read from TestRunner, so other ITestContext implementations get no
        // annotation-skip reports.
        if (!(iTestContext instanceof TestRunner)) {
            LOG.error("Could not detect TestNG methods skipped by annotations");
            return;
        }
        TestRunner testRunner = (TestRunner)iTestContext;
        for (ITestClass testClass:testRunner.getTestClasses()) {
            detectMethodsSkippedByAnnotation(testClass);
        }
    }

    protected boolean alreadyInstrumentedForCucumber() {
        return agentConnectorCalls.alreadyInstrumentedForCucumber();
    }


	protected void skipTestMethod(ITestResult result) {
		String version = getTestNGVersion();
		// Version 7.0.0 parses to 7 and marks the result as skipped. 6.14.3 parses to 6 and an
		// undetermined 0.0.0 parses to 0, so both of those throw SkipException instead.
		if (parseMajorVersion(version) > VERSION_SIX) {
			//When working with TestNG version 7.0.0 and above,
			//use setStatus method to notify testNG to skip a test.
			result.setStatus(ITestResult.SKIP);
		}
		else {
			throw new SkipException(SKIPPED_BY_TIA_MESSAGE);
		}
	}

	private int parseMajorVersion(String version) {
		try {
			// Takes the digits before the first dot, e.g. 6.11 gives 6. A version without a dot
			// makes indexOf return -1, substring throws, and the result is -1.
			return Integer.parseInt(version.substring(0, version.indexOf('.')));
		}
		catch (Exception e) {
			return -1;
		}
	}

	private String getTestNGVersion() {
		try {
			// Any failure to load the class or read its static field yields 0.0.0.
			Class<?> versionClass = Class.forName("org.testng.internal.Version");
			Field versionField = versionClass.getField("VERSION");
			return (String) versionField.get(null);
		}
		catch (Exception e) {
			return UNDETERMINED_VERSION;
		}
	}
}
