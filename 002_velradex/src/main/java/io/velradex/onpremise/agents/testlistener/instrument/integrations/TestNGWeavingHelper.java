/*
 * Receives TestNG invoked-method listener events through the static notifyEvent entry point, whose
 * class, method name and JVM descriptor are published as constants. It null-checks the arguments,
 * wraps them, and dispatches on the listener enum constant's name to beforeInvocation or
 * afterInvocation on one lazily created instance. Those skip non-test methods, obtain an execution
 * id once from VelraDex.notifyExecutionStart, and report each test's start, or its end with a
 * mapped result and duration, against that id. Failures are logged and recorded in ErrorsManager
 * instead of being rethrown, so the TestNG run continues.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG.TestNGInvokedMethodWrapper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG.TestNGResultWrapper;
import io.velradex.onpremise.agents.testlistener.rest.api.VelraDex;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

import java.lang.reflect.InvocationTargetException;

import org.testng.IInvokedMethod;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.internal.invokers.InvokedMethodListenerMethod;

/**
 * Provides business logic related to TestNG listener.
 *
 *
 */
public class TestNGWeavingHelper {

	private static Logger LOG = LogFactory.getLogger(TestNGWeavingHelper.class);
	
	/**
	 * Together with the method name and descriptor below, this identifies the static method that
	 * calling code targets; the descriptor must keep matching notifyEvent's four parameter types
	 * and void return.
	 */
	public final static String INTERNAL_CLASS_NAME = ClassNameConverter
			.getClassBinaryName(TestNGWeavingHelper.class);
	
	public final static String INTEGRATION_METHOD_NAME = "notifyEvent";

	public final static String INTEGRATION_METHOD_DESC = "(Lorg/testng/internal/invokers/InvokedMethodListenerMethod;Lorg/testng/IInvokedMethod;Lorg/testng/ITestResult;Lorg/testng/ITestContext;)V";


	/**
	 * Stays null until ensureInitialized runs init; volatile so that handleTestStart and
	 * handleTestEnd, which read it outside the lock, see the value written under it.
	 */
	private volatile String executionId;

	//counters -  for debug
	private static int testStart = 0;
	private static int testEnd = 0;


	/**
	 * Holder idiom: the JVM initializes this nested class only on the first getInstance call, so
	 * the single instance is created lazily and thread-safely without explicit locking.
	 */
	private static class SingletonHolder {
	    static final TestNGWeavingHelper INSTANCE = new TestNGWeavingHelper();

	    static TestNGWeavingHelper getInstance() {
	      return INSTANCE;
	    }
	}

	public static TestNGWeavingHelper getInstance() {
	    return SingletonHolder.getInstance();
	}

	private TestNGWeavingHelper() {
	}

	public static void notifyEvent(InvokedMethodListenerMethod listenerMethod, IInvokedMethod invokedMethod,
								   ITestResult testResult, ITestContext testContext) {

		TestNGWeavingHelper testNGWeavingHelper = getInstance();

		// A null listenerMethod, invokedMethod or testResult ends the event with only a warning;
		// testContext is neither checked nor used.
		if(listenerMethod == null) {
			LOG.warn("'notifyEvent': listenerMethod is null.");
			return;
		}
	
		if(invokedMethod == null) {
			LOG.warn("'notifyEvent': invokedMethod is null.");
			return;
		}
		
		if(testResult == null) {
			LOG.warn("'notifyEvent': testResult is null.");
			return;
		}

		try {

			testNGWeavingHelper = getInstance();

			TestNGResultWrapper testResultWrapper = new TestNGResultWrapper(testResult);
			TestNGInvokedMethodWrapper invokedMethodWrapper = new TestNGInvokedMethodWrapper(invokedMethod);

			// The listener type is the enum constant's name, read reflectively, and is matched as
			// a plain string against BEFORE_INVOCATION and AFTER_INVOCATION.
			String listenerMethodType = testNGWeavingHelper.getListenerMethodType(listenerMethod);

			if (BEFORE_INVOCATION.equals(listenerMethodType)) {
				testNGWeavingHelper.beforeInvocation(invokedMethodWrapper, testResultWrapper);
			} else if (AFTER_INVOCATION.equals(listenerMethodType)) {
				testNGWeavingHelper.afterInvocation(invokedMethodWrapper, testResultWrapper);
			} else {
				LOG.warn("Received unsupported value '{}' for 'InvokedMethodListenerMethod'. Skipping the event.", listenerMethodType);
			}
		} catch (Throwable e) {
			// Throwable is caught, so errors from wrapping, reflection or dispatch are recorded as
			// the last error instead of reaching TestNG.
			LOG.warn("Unexpected error in 'notifyEvent', failed to analyze test event");
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	public void beforeInvocation(TestNGInvokedMethodWrapper methodWrapper, TestNGResultWrapper testResult) {
		// Methods that the wrapper does not report as test methods are only logged at debug level
		// and never reach VelraDex.
		if(!methodWrapper.isTestMethod()) {
			LOG.debug("Ignoring method: '{}'", methodWrapper.getTestMethodName());
			return;
		}
		
		try {		
			// Initialization must come first, so that executionId is set before notifyTestStart
			// uses it.
			ensureInitialized();
			handleTestStart(methodWrapper);
		} catch (Throwable e) {
			LOG.warn("Unexpected error in 'beforeInvocation'");
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	public void afterInvocation(TestNGInvokedMethodWrapper methodWrapper, TestNGResultWrapper testResult) {
		if(!methodWrapper.isTestMethod()) {
			LOG.debug("Ignoring method '{}'", methodWrapper.getTestMethodName());
			return;
		}
		
		try {
			ensureInitialized();
			handleTestEnd(methodWrapper, testResult);
		} catch (Throwable  e) {
			LOG.warn("Unexpected error in 'afterInvocation'");
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}

	}
	
	private void handleTestStart(TestNGInvokedMethodWrapper methodWrapper) {
		String testName = methodWrapper.getTestMethodName();
		LOG.info("test '{}' started", testName);
		VelraDex.notifyTestStart(executionId, testName);	
		++this.testStart;
		logCounters();
	}
	
	private void handleTestEnd(TestNGInvokedMethodWrapper methodWrapper, TestNGResultWrapper testResult) {
		String testName = methodWrapper.getTestMethodName();
		TestResult result = parseResult(testResult.getStatus());
		LOG.info("test '{}' ended; result:'{}'(TestNG value={})", testName, result, testResult.getStatus());		
		// The status is mapped first because the duration depends on it: skipped tests get -1.
		long duration = calculateDuration(result, testResult);
		VelraDex.notifyTestEnd(executionId, testName, duration, result);
		++this.testEnd;
		logCounters();		
	}
	
	/**
	 * Plain subtraction of the wrapper's timestamps; for example, start 1000 and end 1250 give 250
	 * ms, while a SKIPPED result gives -1 whatever the timestamps are.
	 */
	private long calculateDuration(TestResult result, TestNGResultWrapper tr) {
		
		//if skipped - return -1
		if(TestResult.SKIPPED.equals(result)) {
			return -1;
		}
		
		return tr.getEndMillis() - tr.getStartMillis();
	}

	
	private void init() {		
		this.executionId = VelraDex.notifyExecutionStart();
		logCounters();
		LOG.info("Initialized with executionId:'{}'", this.executionId);
	}

	private void logCounters() {		
		LOG.info("TestStart: {}, TestEnd: {}", this.testStart, this.testEnd);
	}
	
	/**
	 * Maps TestNG's SUCCESS, FAILURE and SKIP codes to PASSED, FAILED and SKIPPED; any other code
	 * is logged as an error and reported as FAILED.
	 */
	private TestResult parseResult(int testNGstatus) {
		switch (testNGstatus) {
		case ITestResult.SUCCESS:
			return TestResult.PASSED;
		case ITestResult.FAILURE:
			return TestResult.FAILED;
		case ITestResult.SKIP:
			return TestResult.SKIPPED;
		}
		
		LOG.error("Received unsupported value '{}' as test result status. Returning status 'FAILED'.", testNGstatus);
		return TestResult.FAILED;
	}
	
	
	//we need to make sure the init will be thread safe
	private synchronized void ensureInitialized() {
		// If notifyExecutionStart returns null, executionId stays null and the next event calls
		// init again.
		if (this.executionId == null) {
			init();
		}		
	}

	/**
	 * These must equal the constant names returned by name() on TestNG's listener enum, or every
	 * event falls into the unsupported branch.
	 */
	private static final String BEFORE_INVOCATION = "BEFORE_INVOCATION";
	private static final String AFTER_INVOCATION = "AFTER_INVOCATION";

	/**
	 * Takes the listenerMethod argument (instance of internal TestNG InvokedMethodListenerMethod enum) and returns it's name
	 */
	private String getListenerMethodType(Object listenerMethod) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
		// Whatever the reflective call returns is cast to String; a failure here propagates to
		// notifyEvent's catch block.
		return (String)ReflectionUtils.invokeInstanceMethod(listenerMethod, "name");
	}

}
