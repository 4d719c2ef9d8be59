/*
 * Decides at agent start which tests are excluded and answers per-test exclusion queries from
 * instrumentation. start runs initExcludedTests only when TIA is not disabled in configuration.
 * That fills the shared ExcludedTestsDisctionary either from a local JSON input file or by polling
 * the tests management service, and records the outcome in testSelectionStatus. isTestExcluded,
 * getClassExcludedMethods and detectHiddenTestClass all read that one dictionary, so they report
 * no exclusions until it has been filled. Any failure during initialisation is caught and becomes
 * the error status instead of stopping the agent.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ThreadUtils;
import io.velradex.onpremise.agents.logback.LogbackToStringFormatter;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class TIAManager {
	private static Logger LOG = LogFactory.getLogger(TIAManager.class);
	
	@Getter @Setter
	private TIAConfiguration configuration;
	
	@Getter @Setter
	private ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
	
	/**
	 * May be injected through the setter, and initTestsMngServiceProxy builds one from token,
	 * server and proxy only when none was set.
	 */
	@Getter @Setter
	private TestsMngmtServiceHandler testsMngServiceProxy;
	
	@Getter
	private TestNGDisabledTestsDetector testngDisabledTestsDetector;
	
	/**
	 * Null until start runs. It becomes disabledByConfiguration when TIA is off, and is otherwise
	 * set by whichever loading path ran.
	 */
	@Getter @Setter
	private TestSelectionStatus testSelectionStatus;
	
	/** instance of the package TIA matcher  */
	private final TestPackageTiaMatcher testPackageTiaMatcher;
	
		
	public TIAManager(TIAConfiguration configuration, TestNGDisabledTestsDetector testngDisabledTestsDetector) {
		this.configuration = configuration;
		this.testngDisabledTestsDetector = testngDisabledTestsDetector;
		this.testPackageTiaMatcher = new TestPackageTiaMatcher(this, configuration.getPackagesIncluded());
	}
	
	public void start() {
		if (isEnabled()) {
			initExcludedTests();
		} else {
			// updating to indicate that the agent doesn't fetch excluded tests because it is disabled
			testSelectionStatus = TestSelectionStatus.disabledByConfiguration;
		}
		if (testSelectionStatus == TestSelectionStatus.recommendedTests) {
			LOG.info("Selected tests will be executed according to recommendations");
		}
		else {
			LOG.info("Test selection is disabled (testSelectionStatus={})", testSelectionStatus);
		}		
	}
	
	public void shutdown() {
		testPackageTiaMatcher.sendShutdownMessage();
	}
	
	public boolean isEnabled() {
		return !configuration.getTiaSettings().isDisabled();
	}
	
	public void initExcludedTests() {
		initTestsMngServiceProxy();				
		try {
			// An empty input file setting means the server is used, and any other value is treated
			// as a file path. A null setting would throw here, and the catch below would turn that
			// into the error status.
			if (configuration.getTiaSettings().getInputFile().isEmpty()) {   // read from server
				getFromServer();
			}
			else {
				readFromInputFile();  // read from local file
			}
		} catch (Throwable e) {  // catching all exceptions/errors to prevent agent's failure
			String errorMsg = "Exception on init of excluded tests, TIA will be disabled";
			// Setting error makes notifyTestSelectionStatusOverride below warn that
			// recommendations were ignored.
			setTestSelectionStatus(TestSelectionStatus.error);
			AgentLifeCycle.notifyExceptionWarning(TIAManager.class, errorMsg, e);
		}

		// Every path above, including the catch, has set testSelectionStatus by this point, which
		// the switch in the notifier relies on.
		notifyTestSelectionStatusOverride();
	}
	
	/**
	 * Maps the server reply to a status. A non-OK code or missing body gives error. Selection
	 * enabled with a ready set fills the dictionary and gives recommendedTests. Selection enabled
	 * with any other set status, such as notReady after polling expired, gives
	 * recommendationsTimeout. Selection disabled gives disabled.
	 */
	protected void getFromServer() {
		GetTestsRecommendationsResult result = pollServer();
		if (result.isStatusCodeOk() && result.getResponseObject() != null) {
			logSendResultsAndRecommendedTestsResultNotification(result.getResponseObject());
			
			if (result.isTestSelectionEnabled() && TestsRecommendationsResponse.RecommendationSetStatus.ready == result.getRecommendationStatus()) {
				fillTestsDictionary(result);
				setTestSelectionStatus(TestSelectionStatus.recommendedTests);
			} else {
				// Will disable TIA due to status which doesn't allow excluded tests
				setTestSelectionStatus(result.isTestSelectionEnabled() ? TestSelectionStatus.recommendationsTimeout : TestSelectionStatus.disabled);
			}
		}
		else {
			setTestSelectionStatus(TestSelectionStatus.error);
		}
	}
	
	/**
	 * The status is recommendedTests whatever readTests returns. If the file is missing or
	 * unreadable, the dictionary stays empty or partly filled, and an empty dictionary excludes
	 * nothing.
	 */
	protected void readFromInputFile() {
		ExcludedTestsFileReader.readTests(configuration.getTiaSettings().getInputFile(), excludedTests);
		if(!excludedTests.getClassMethodsMap().isEmpty()) {
			LOG.debug("Excluded tests were initialized from file");
		}
		
		// the excluded tests given in the input file are treated as recommended tests
		setTestSelectionStatus(TestSelectionStatus.recommendedTests);
	}
	
	/**
	 * Requests recommendations again and again while the service answers OK, selection is enabled
	 * and the set is notReady. It sleeps pollingInterval seconds between calls until the summed
	 * sleep reaches pollingTimeout.
	 */
	protected GetTestsRecommendationsResult pollServer() {
		GetExcludedTestsRequest request = new GetExcludedTestsRequest(configuration.getBuildSessionId(), configuration.getTestStage(), 
				resolveModule());
		int pollingTimeout = configuration.getTiaSettings().getPollingTimeoutSec();
		int pollingInterval = configuration.getTiaSettings().getPollingIntervalSec();
		
		// We should avoid polling in case of explicitly disabled tiaSettings in configuration (0 == polling timeout or interval)
		if (0 == pollingTimeout || 0 == pollingInterval) {
			return testsMngServiceProxy.getExcludedTests(request);
		}
		
		GetTestsRecommendationsResult result = null;
		int waitTotal = 0;
		// Example: with timeout 25 and interval 10, requests go out at about 0, 10 and 20 seconds.
		// If all three are notReady, waitTotal reaches 30 after the third sleep, the loop ends,
		// and the third result is returned. getFromServer then turns that into
		// recommendationsTimeout.
		while (waitTotal < pollingTimeout) {
			result = testsMngServiceProxy.getExcludedTests(request);
			// A non-OK code, any status other than notReady, or disabled selection ends polling at
			// once and returns that result.
			if (!result.isStatusCodeOk() || TestsRecommendationsResponse.RecommendationSetStatus.notReady != result.getRecommendationStatus() || !result.isTestSelectionEnabled())
			{
				break;
			}
			LOG.info("Wait {} sec for test recommendations be ready ...", pollingInterval);
			ThreadUtils.sleepSecs(pollingInterval);
			waitTotal += pollingInterval;
		}
		if (waitTotal >= pollingTimeout) {
			LOG.info("Wait period expired - total wait period={} sec", waitTotal);
		}
		return result;
	}

	/**
	 * An explicit useModuleName setting decides: true sends the module and false sends none. When
	 * the setting is unset, the module is sent only for the test stage "Unit Tests", and null is
	 * sent otherwise.
	 */
	private String resolveModule() {
		Boolean useModuleName;

		if ((useModuleName = configuration.getTiaSettings().getUseModuleName()) != null) {
			if (useModuleName) {
				return configuration.getModule();
			}
		} else if ("Unit Tests".equals(configuration.getTestStage())) {
			return configuration.getModule();
		}
		return null;
	}

	/**
	 * Returns false before any test has been added, because the dictionary short-circuits until it
	 * is populated.
	 */
	public boolean isTestExcluded(String className, String methodName) {
		return  excludedTests.isExcluded(className, methodName);
	}
	
	/**
	 * Returns the dictionary's own method set for the class, or null when the class has no
	 * exclusions. Changes to the returned set change the exclusions.
	 */
	public Set<String> getClassExcludedMethods(String className) {
		return excludedTests.getClassMethods(className);
	}
	
	/**
	 * The signature's class name goes through ClassNameConverter.binaryToClassName first, because
	 * dictionary keys are the class part of test names.
	 */
	public TestFramework detectHiddenTestClass(ClassSignature classSig) {
		// returns the framework of the class if it has excluded tests, otherwise null
		return excludedTests.getClassFramework(ClassNameConverter.binaryToClassName(classSig.getClassName()));
	}
	
	/**
	 * Does nothing when no detector was given to the constructor.
	 */
	public void updateDisabledTestNGTests(String className, String testName) {
		if (testngDisabledTestsDetector != null) {
			testngDisabledTestsDetector.addInstrumentedDisabledTest(className, testName);
		}
	}
	
	/**
	 * The test name reaches the package matcher only when TIA is enabled and the configured test
	 * stage is the default one.
	 */
	public void checkTestPackageIsIncluded(String testName) {
		if (isEnabled() && configuration.isDefaultTestStage()) {
			testPackageTiaMatcher.checkTestPackageIsIncluded(testName);
		}
	}
	
	/**
	 * Each name is split into class and method by ExcludedTestsDisctionary.addTest, and entries
	 * with a null framework are skipped there.
	 */
	protected void fillTestsDictionary(GetTestsRecommendationsResult result) {
		if (result.getResponseObject() != null) {
	    	TestsRecommendationsResponse responseData = result.getResponseObject();
	    	for (TestsRecommendationsResponse.BaseTestInfo testInfo : responseData.getExcludedTests()) {
				excludedTests.addTest(testInfo.getName(), testInfo.getTestFramework());
			}
		}		
	}
	
	/**
	 * Logs the summary at info and the names at debug, capped by excludedTestsLogsMax, and sends
	 * both to the lifecycle notifier. A null excludedTests list is shown with size null.
	 */
	protected void logSendResultsAndRecommendedTestsResultNotification(TestsRecommendationsResponse data) {
		String infoMsg = String.format("test recommendations: %n" + "testSelectionEnabled=%s,%n" + "status=%s,%n" + "excludedTests size=%s(names in debug)",
				data.isTestSelectionEnabled(), data.getRecommendationSetStatus(), data.getExcludedTests() != null ? data.getExcludedTests().size() : null);

		String debugMsg = String.format("%nexcludedTests:%s", LogbackToStringFormatter.toString(Level.DEBUG, data.getExcludedTests(),
				configuration.getTiaSettings().getExcludedTestsLogsMax()));

		LOG.info(infoMsg);
		LOG.debug(debugMsg);
		AgentLifeCycle.notifyInfoMsg(infoMsg + debugMsg);
	}
	
	/**
	 * Warns for every status except recommendedTests and disabled, which from initExcludedTests
	 * means error or recommendationsTimeout. testSelectionStatus must be non-null, because a
	 * switch on a null enum throws NullPointerException.
	 */
	protected void notifyTestSelectionStatusOverride() {
		switch (testSelectionStatus) {
			case recommendedTests:
			case disabled:
				return;
			default:
				AgentLifeCycle.notifyWarningMsg(String.format("Test selection recommendations were ignored, reason: %s", testSelectionStatus));
        }
	}
	
	/**
	 * Keeps a proxy that is already set, such as one injected through the setter.
	 */
	protected void initTestsMngServiceProxy() {		
		if (testsMngServiceProxy == null) {
			testsMngServiceProxy = new TestsMngmtServiceHandler(configuration.getToken(), 
					configuration.getServer(), configuration.getProxy());
		}
	}

	public enum TestSelectionStatus {
		recommendedTests, // We have list of tests to exclude / No exclusions (empty list)
		disabled, // test selection is disabled, all tests are executed
		/**
		 * Set only by start, when the TIA settings are disabled.
		 */
		disabledByConfiguration,
		recommendationsTimeout, // recommendations were not ready within the polling period
		error; // Error while fetching recommendations/Unsupported recommendation status, execute everything as if not TIA mode
	}
}
