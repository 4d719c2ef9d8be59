/*
 * Receives the calls injected into SoapUI and turns them into test start, end and skip events
 * through the inherited dispatcher methods. One shared instance holds the TIA manager, which start
 * sets. Each static entry point checks its arguments, derives a test id from the WsdlTestCase, and
 * returns early on null input or when no id can be built. The real work runs on the instance after
 * ensureInitialized. Any Throwable is reported rather than rethrown, so it cannot escape into the
 * instrumented SoapUI method.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

/**
 * helper class, callbacks that will be generated for soapui class weaving.
 *
 */
public class SoapUIWeavingHelper extends EventsDispatcherWrapper {

	private static final Logger LOG = LogFactory.getLogger(SoapUIWeavingHelper.class);

    private static final SoapUIWeavingHelper INSTANCE = new SoapUIWeavingHelper();
	private TIAManager tiaManager;

    private SoapUIWeavingHelper() {
	    
    }

    public static SoapUIWeavingHelper getInstance() {
        return INSTANCE;
    }

	/**
	 * Keeps the first non-null manager, and later calls leave it unchanged. This differs from
	 * setTiaManagerForTestsOnly, which always overwrites.
	 */
	public static void start(TIAManager tiaManager) {
		
		if (INSTANCE.tiaManager == null) {
			INSTANCE.tiaManager = tiaManager;
		}
	}
	
    public static void notifyTestCaseStart(WsdlTestCase testCase) {
    	if (testCase == null) {
    		LOG.warn("'notifyTestCaseStart': testCase is null. Will not handle.");
    		return;
    	}
    	// extractTestId logs and yields null when the names cannot be read, so no event is sent
    	// for that test.
    	String testId = extractTestId(testCase);
    	if (testId == null)
    		return;
    	
        // Catching Throwable keeps a failure in event handling from propagating out of the
        // injected call into runTestCase.
        try {
        	getInitializedInstance().handleTestStart(testId, ExternalTestId.NONE, TestFramework.SoapUI, TestType.UNSET.typeForApi());
        } catch (Throwable throwable){
            reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling of start of the test case '%s'", testId), throwable);
        }
    }

	public static void notifyTestCaseEnd(WsdlTestCase testCase, TestCaseRunner testRunner) {

    	if (testCase == null) {
    		LOG.warn("'notifyTestCaseEnd': testCase is null. Will not handle.");
    		return;
    	}
		if (testRunner == null) {
			LOG.warn("'notifyTestCaseEnd': testRunner is null for test case. Will not handle.");
			return;
		}
		String testId = extractTestId(testCase);
    	if (testId == null)
    		return;
    	
        try {
        	// The wrapper maps the runner's status to a result, falling back to FAILED, and reads
        	// the duration, falling back to 0 ms.
        	TestCaseRunnerWrapper wrappedTestRunner = new TestCaseRunnerWrapper(testRunner);
        	getInitializedInstance().handleTestEnd(testId, wrappedTestRunner.getResult(), wrappedTestRunner.getDuration());
        } catch (Throwable throwable){
            reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling of end of the test case '%s'", testId), throwable);
        }
    }

    /**
     * Called at entry of WsdlTestCase.isDisabled, so it runs on every call to that method.
     */
    public static void applyTiaRecommendations(WsdlTestCase testCase) {

    	if (testCase == null) {
    		LOG.warn("'applyTiaRecommendations': testCase is null. Will not handle.");
    		return;
    	}
    	String testId = extractTestId(testCase);
    	if (testId == null)
    		return;
    	
    	try {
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
		String testSuiteName = wrappedTestCase.getNormalizedTestSuiteName();
		String testCaseName = wrappedTestCase.getNormalizedTestCaseName();
		String testId = wrappedTestCase.getTestId();
    	
    	// Needs tiaManager set beforehand through start or setTiaManagerForTestsOnly. If it is
    	// null, this line throws and applyTiaRecommendations reports the error.
    	if (!tiaManager.isTestExcluded(testSuiteName, testCaseName)) {
    		LOG.info("Test case: '{}' not excluded by TIA.", testId);
    		return;
		}
    	
    	LOG.info("Test case: '{}' excluded by TIA.", testId);
    	// The config flag is set before the skip event is sent, so if disabling throws, no skip
    	// event is reported.
    	wrappedTestCase.setDisabled();
		handleTestSkip(testId, ExternalTestId.NONE, TestFramework.SoapUI, TestType.UNSET.typeForApi());
	}

	private static SoapUIWeavingHelper getInitializedInstance() {
		
		// ensureInitialized runs on every call, before any handler uses the instance.
		INSTANCE.ensureInitialized();
		return INSTANCE;
	}

	/**
	 * Any Exception from the wrapper, including its rethrow when the names cannot be read, becomes
	 * null here.
	 */
	private static String extractTestId(WsdlTestCase testCase) {
		try {
    		WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
    		return wrappedTestCase.getTestId();
    	} catch (Exception e) {
    		LOG.warn("Unable to establish test id. Will not handle.");
    		return null;
		}
	}
}
