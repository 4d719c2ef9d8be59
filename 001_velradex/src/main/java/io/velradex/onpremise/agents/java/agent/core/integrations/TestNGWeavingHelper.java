/*
 * Receives TestNG invoked-method events through the static notifyEvent entry point and reports
 * test starts and ends to VelraDex; the name and descriptor constants describe that entry point in
 * bytecode form. notifyEvent drops events with a null listener method, invoked method or result.
 * It then reads the listener method's constant name by reflection and dispatches to
 * beforeInvocation or afterInvocation on the lazily created singleton. Both handlers ignore
 * methods their wrapper does not report as test methods, then call ensureInitialized. On the first
 * call that creates a single execution id and reports the execution start; every later start and
 * end notification reuses that id.
 */
package io.velradex.onpremise.agents.java.agent.core.integrations;

import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.api.VelraDex;
import io.velradex.onpremise.agents.java.agent.core.api.TestResult;
import io.velradex.onpremise.agents.java.agent.core.visitors.TestNG.IInvokedMethodWrapper;
import io.velradex.onpremise.agents.java.agent.core.visitors.TestNG.ITestNGMethodWrapper;
import io.velradex.onpremise.agents.java.agent.core.visitors.TestNG.ITestResultWrapper;

import java.lang.reflect.InvocationTargetException;

import org.testng.IInvokedMethod;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.internal.invokers.InvokedMethodListenerMethod;

public class TestNGWeavingHelper {

    /**
     * Slash-separated JVM internal name of this class, the form bytecode uses to name the owner of
     * a static call.
     */
    public static final String INTERNAL_CLASS_NAME = "io/velradex/onpremise/agents/java/agent/core/integrations/TestNGWeavingHelper";

    public static final String INTEGRATION_METHOD_NAME = "notifyEvent";
    /**
     * Descriptor of notifyEvent: four TestNG parameters in declaration order and a void return; a
     * call built from these constants links only while it matches that method's signature exactly.
     */
    public static final String INTEGRATION_METHOD_DESC = "(Lorg/testng/internal/invokers/InvokedMethodListenerMethod;Lorg/testng/IInvokedMethod;Lorg/testng/ITestResult;Lorg/testng/ITestContext;)V";

    /**
     * Null until ensureInitialized runs init. Volatile so that handlers on other threads see the
     * id written inside the synchronized initializer.
     */
    private volatile String executionId;

    private ILogger log = LogFactory.INSTANCE.getLogger("TestNGWeavingHelper");

    /**
     * Event counts kept across the JVM, only incremented here and printed by logCounters for
     * diagnostics.
     */
    private static int testStart = 0;
    private static int testEnd = 0;
    private static int execStart = 0;
    private static int execEnd = 0;

	private TestNGWeavingHelper() {
    }

     /**
     * Get the singleton instance.
     * @note: lazy-singleton
     *
     * @return the singleton instance.
     */
	public static TestNGWeavingHelper getInstance() {
		// The holder class is initialized on the first call, so the instance is created lazily,
		// and the JVM's class-initialization guarantee means it is created only once.
		return SingletonHolder.getInstance();
	}

    /**
     * Exceptions thrown while handling an event are logged and not rethrown, so a failure here
     * does not interrupt the instrumented test run; testContext is accepted to match the
     * descriptor above.
     */
    public static void notifyEvent(InvokedMethodListenerMethod listenerMethod, IInvokedMethod invokedMethod, ITestResult testResult, ITestContext testContext) {
        TestNGWeavingHelper testNGWeavingHelper = TestNGWeavingHelper.getInstance();
        if (listenerMethod == null) {
            testNGWeavingHelper.log.warning("'notifyEvent': listenerMethod is null.");
            return;
        }

        if (invokedMethod == null) {
            testNGWeavingHelper.log.warning("'notifyEvent': invokedMethod is null.");
            return;
        }

        if (testResult == null) {
            testNGWeavingHelper.log.warning("'notifyEvent': testResult is null.");
            return;
        }

        try {
            testNGWeavingHelper = TestNGWeavingHelper.getInstance();

            ITestResultWrapper iTestResultWrapper = new ITestResultWrapper(testResult);
            IInvokedMethodWrapper iInvokedMethodWrapper = new IInvokedMethodWrapper(invokedMethod);
            // Calls name() reflectively because the parameter is handled as a plain Object; for
            // the enum constant this yields strings such as "BEFORE_INVOCATION".
            String listenerMethodType = testNGWeavingHelper.getListenerMethodType(listenerMethod);

            if ("BEFORE_INVOCATION".equals(listenerMethodType)) {
                testNGWeavingHelper.beforeInvocation(iInvokedMethodWrapper, iTestResultWrapper);
            } else if ("AFTER_INVOCATION".equals(listenerMethodType)) {
                testNGWeavingHelper.afterInvocation(iInvokedMethodWrapper, iTestResultWrapper);
            } else {
                testNGWeavingHelper.log.warning("Received unsupported value '{}' for 'InvokedMethodListenerMethod'. Skipping the event.", listenerMethodType);
            }
        } catch (Exception e) {
            testNGWeavingHelper.log.error("Failed to analyze test event.", e);
        }
    }

    public void beforeInvocation(IInvokedMethodWrapper method, ITestResultWrapper testResult) {
        if (!method.isTestMethod()) {
            log.debug("Ignoring method: '{}'", method);
            return;
        }

        // Must run before handleTestStart, which passes executionId to VelraDex and would
        // otherwise pass null on the first event.
        ensureInitialized();

        log.info("Handling method: '{}'", method);
        handleTestStart(method);
    }

    public void afterInvocation(IInvokedMethodWrapper method, ITestResultWrapper testResult) {
        if (!method.isTestMethod()) {
            log.debug("Ignoring method:  '{}'", method);
            return;
        }

        // Also guards the end path, so an end event that arrives before any start event still gets
        // an execution id.
        ensureInitialized();

        log.info("Method  '{}' has ended. Result:  '{}'", method, testResult);
        handleTestEnd(method, testResult);
    }

    private void handleTestStart(IInvokedMethodWrapper method) {
        String testName = getTestMethodName(method);
        VelraDex.notifyTestStart(executionId, testName);
        testStart++;
        logCounters();
    }

    private void handleTestEnd(IInvokedMethodWrapper method, ITestResultWrapper tr) {
        String testName = getTestMethodName(method);
        TestResult result = parseResult(tr.getStatus());
        // Skipped results get -1 instead of a measured time; see calculateDuration.
        long duration = calculateDuration(result, tr);
        VelraDex.notifyTestEnd(executionId, testName, duration, result);
        testEnd++;
        logCounters();
    }

    /**
     * A skipped test returns -1. Otherwise the result is end minus start in milliseconds, for
     * example start 1000 and end 1250 give 250.
     */
    private long calculateDuration(TestResult result, ITestResultWrapper tr){
        if (TestResult.SKIPPED.equals(result)) {
            return -1;
        }

        return tr.getEndMillis() - tr.getStartMillis();
    }

    /**
     * Joins the test class name and method name with a dot, for example class pkg.FooTest and
     * method bar give "pkg.FooTest.bar".
     */
    private String getTestMethodName(IInvokedMethodWrapper method) {
        ITestNGMethodWrapper testMethod = new ITestNGMethodWrapper(method.getTestMethod());
		String className = testMethod.getTestClassName();
		String methodName = testMethod.getConstructorOrMethodName();
        String fullName = className + "." + methodName;
        return fullName;
    }

    private void init() {
        log.info("Initializing  '{}'", getClass().getCanonicalName());
        // The id is created before notifyExecutionStart so the start event and all later test
        // events carry the same id.
        executionId = VelraDex.createTestSuiteId();
        VelraDex.notifyExecutionStart(executionId, "TestNG");
        execStart++;
        logCounters();
        log.info("Done Initializing. executionId:  '{}'", executionId);
    }

    private void logCounters() {
       log.info("TestStart: {}, TestEnd: {}, ExecStart:{} ExecEnd: {}", testStart, testEnd, execStart, execEnd);
    }

    /**
     * Maps TestNG's SUCCESS, FAILURE and SKIP codes one to one. Any other code, such as TestNG's
     * success-percentage failure, is logged and reported as FAILED.
     */
    private TestResult parseResult(int status) {
        switch(status) {
            case ITestResult.SUCCESS:
                return TestResult.PASSED;
            case ITestResult.FAILURE:
                return TestResult.FAILED;
            case ITestResult.SKIP:
                return TestResult.SKIPPED;
            default:
                log.error("Received unsupported value '{}' as test result status. Returning status 'FAILED'.", status);
                return TestResult.FAILED;
        }
    }

    /**
     * Synchronized so that two threads reaching their first event together create only one
     * execution id and report only one execution start.
     */
    private synchronized void ensureInitialized() {
        if (executionId == null) {
            init();
        }
    }

    private String getListenerMethodType(Object listenerMethod) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        return (String)ReflectionUtils.invokeInstanceMethod(listenerMethod, "name");
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when this nested class is first touched,
     * not when the outer class loads.
     */
    private static class SingletonHolder {
        static final TestNGWeavingHelper INSTANCE = new TestNGWeavingHelper();

        static TestNGWeavingHelper getInstance() {
            return INSTANCE;
        }
    }
}
