/*
 * Receives the static calls injected into SoapUI and turns them into start, end and skip events
 * for the inherited integration helper. Each entry point checks its arguments, derives a test id
 * through WsdlTestCaseWrapper, and returns quietly when no id can be derived. The single instance
 * is initialized on use through getInitializedInstance. The skip path consults the TIA manager
 * installed by start; when the case is excluded, it disables the case and reports it as skipped.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.TestFrameworkIntegrationHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

/**
 * Before every SOAPUI test case call (wsdl test case) we pass this helper the test case.
 * Use it to determine the test case information so TIA can be used.
 */
public class SoapUIWeavingHelper extends TestFrameworkIntegrationHelper {
	private static final Logger LOG = LogFactory.getLogger(SoapUIWeavingHelper.class);

	private static final SoapUIWeavingHelper INSTANCE = new SoapUIWeavingHelper();

	/**
	 * Set by start and replaced only by setTiaManagerForTestsOnly; read by skipTiaExcludedTest.
	 */
	private TIAManager tiaManager;
	
	private SoapUIWeavingHelper() {
	}

	public static SoapUIWeavingHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the TIA manager unless one is already set.
	 */
	public static void start(TIAManager tiaManager) {
		// Later calls are ignored, so the first manager passed in stays in place.
		if (INSTANCE.tiaManager == null) {
			INSTANCE.tiaManager = tiaManager;
		}
	}

	public static void notifyTestCaseStart(WsdlTestCase testCase) {
		if (testCase == null) {LOG.warn("'notifyTestCaseStart': testCase is null. Will not handle."); return;}
		
		String testId = extractTestId(testCase);
		// extractTestId has already logged a warning before returning null, so nothing more is
		// logged here.
		if (testId == null) {return;}
		
		try {
			getInitializedInstance().handleTestStart(testId, TestFramework.SoapUI);
		}
		catch (Throwable throwable) {
			reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling of start of the test case '%s'", testId), throwable);
		}
	}
	
	public static void notifyTestCaseEnd(WsdlTestCase testCase, TestCaseRunner testRunner) {
		if (testCase == null) {LOG.warn("'notifyTestCaseEnd': testCase is null. Will not handle."); return;}
		if (testRunner == null) {LOG.warn("'notifyTestCaseEnd': testRunner is null for test case. Will not handle."); return;}

		String testId = extractTestId(testCase);
		if (testId == null) {return;}
		
		try {
			TestCaseRunnerWrapper wrappedTestRunner = new TestCaseRunnerWrapper(testRunner);
			// Result and duration come from the runner's reflective status and time taken, and
			// TestCaseRunnerWrapper supplies fallbacks when they cannot be read.
			getInitializedInstance().handleTestEnd(testId, wrappedTestRunner.getResult(), wrappedTestRunner.getDuration());
		}
		catch (Throwable throwable) {
			reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling of end of the test case '%s'", testId), throwable);
		}
	}
	
	public static void applyTiaRecommendations(WsdlTestCase testCase) {
		if (testCase == null) {LOG.warn("'applyTiaRecommendations': testCase is null. Will not handle."); return;}
		
		String testId = extractTestId(testCase);
		if (testId == null) {return;}

		try{
			WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
			getInitializedInstance().skipTiaExcludedTest(wrappedTestCase);
		} catch (Throwable throwable){
			reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling skipping of the test case '%s'", testId), throwable);
		}
	}

	public static void setTiaManagerForTestsOnly(TIAManager tiaManager) {
		LOG.warn("'setTiaManagerForTestsOnly' was called."); 
		INSTANCE.tiaManager = tiaManager;
	}

	private void skipTiaExcludedTest(WsdlTestCaseWrapper wrappedTestCase) throws Exception {
		String testSuiteName        	= wrappedTestCase.getNormalizedTestSuiteName();
		String testCaseName             = wrappedTestCase.getNormalizedTestCaseName();
		String testId                   = wrappedTestCase.getTestId();

		// Exclusion is decided by the normalized suite and case names, while logs and the skip
		// event use the test id.
		if (!this.tiaManager.isTestExcluded(testSuiteName, testCaseName)) {
			LOG.info("Test case: '{}' not excluded by TIA.", testId);
			return;
		} 
		
		LOG.info("Test case: '{}' excluded by TIA.", testId);
		// Only an excluded case is disabled and reported as skipped; a case that is not excluded
		// returns above with neither.
		wrappedTestCase.setDisabled();
		handleTestSkip(testId, TestFramework.SoapUI);
	}

	private static SoapUIWeavingHelper getInitializedInstance()
	{
		// ensureInitialized runs on every call, and the same instance is returned each time.
		INSTANCE.ensureInitialized();
		return INSTANCE;
	}
	
	private static String extractTestId(WsdlTestCase testCase)
	{
		try
		{
			WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
			return wrappedTestCase.getTestId();
		}
		catch (Exception e)
		{
			LOG.warn("Unable to establish test id. Will not handle.");
			return null;
		}
	}
}
