package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;
import lombok.Getter;
import lombok.Setter;

import java.util.Set;

public class TIAManager {
    private static Logger LOG = LogFactory.getLogger(TIAManager.class);

    /**
     *  TIA configuration
     */
	@Getter	@Setter
    private TIAConfiguration configuration;

    /**
     *  TIA mappings instances, used for fast queries
     */
	@Getter	@Setter
    private ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();

	/**
     *  TIA http service layer
     */
	@Getter	@Setter
    private TestsMngmtServiceHandler testsMngServiceProxy;

    @Getter
    private TestNGDisabledTestsDetector testngDisabledTestsDetector;

	@Getter @Setter
    private TestSelectionStatus testSelectionStatus;

    private final TestPackageTiaMatcher testPackageTiaMatcher;

	/**
	 * recommendedTests and disabled count as intended outcomes; the others trigger a warning in
	 * notifyTestSelectionStatusOverride.
	 */
	public enum TestSelectionStatus {recommendedTests, disabled, disabledByConfiguration, recommendationsTimeout, error}

	/**
	 * Initialized the TIA module
	 *
	 * @param configuration - TIA module configuration
	 */
	public TIAManager(TIAConfiguration configuration, TestNGDisabledTestsDetector testngDisabledTestsDetector) {
        this.configuration = configuration;
        this.testngDisabledTestsDetector = testngDisabledTestsDetector;
        // Built once from the packages included at construction; later setConfiguration calls do
        // not rebuild it.
        this.testPackageTiaMatcher = new TestPackageTiaMatcher(this, configuration.getPackagesIncluded());
    }

    /**
     * Start the TIA module - fetch the excluded tests from the SL server, or from the specified input file
     *
     */
    public void start() {
        // Fetch excluded tests from the source (file or SL server)
        if (isEnabled()) {
            // Sets testSelectionStatus; the report below depends on it being set first.
            initExcludedTests();
        } else {
            // disabled per request
            this.testSelectionStatus = TestSelectionStatus.disabledByConfiguration;
        }

        // Report the  TIA mode
        if (testSelectionStatus == TestSelectionStatus.recommendedTests) {
            LOG.info("Selected tests will be executed according to recommendations");
        } else {
            // Reached for every status but recommendedTests, including a status still null if none
            // was set.
            LOG.info("Test selection is disabled (testSelectionStatus={})", testSelectionStatus);
        }
    }

    /**
     * Send results of test package detector on shutdown.
     */
    public void shutdown() {
        testPackageTiaMatcher.sendShutdownMessage();
    }

    public boolean isEnabled() {
        return !configuration.getTiaSettings().isDisabled();
    }

    /**
     * initialize excluded tests from, either input file or SL server
     */
    public void initExcludedTests() {
        // creates the service proxy unless one is already set
        initTestsMngServiceProxy();

        try {
            // An empty input file setting means fetch from the server; any other value is read as
            // a file path.
            if (configuration.getTiaSettings().getInputFile().isEmpty()) {
                getFromServer();
            } else {
                readFromInputFile();
            }
        } catch (Throwable e) {
            String errorMsg = "Exception on init of excluded tests, TIA will be disabled";
            setTestSelectionStatus(TestSelectionStatus.error);
            AgentLifeCycle.notifyExceptionWarning(TIAManager.class, errorMsg, e);
        }
        // Runs after both success and failure, so every non-intended status produces a warning.
        notifyTestSelectionStatusOverride();
    }

    protected void getFromServer() {
        GetTestsRecommendationsResult result = pollServer();

        // save fetched data in in-memory mappings
        if (result.isStatusCodeOk() && result.getResponseObject() != null) {
            logSendResultsAndRecommendedTestsResultNotification(result.getResponseObject());
            // Exclusions are filled only when selection is enabled and the set is ready; an
            // enabled but unready set means polling ran out of time.
            if (result.isTestSelectionEnabled() && TestsRecommendationsResponse.RecommendationSetStatus.ready == result.getRecommendationStatus()) {
                fillTestsDictionary(result);
                this.testSelectionStatus = TestSelectionStatus.recommendedTests;
            } else {
                setTestSelectionStatus(result.isTestSelectionEnabled() ? TestSelectionStatus.recommendationsTimeout : TestSelectionStatus.disabled);
            }
        } else {
            setTestSelectionStatus(TestSelectionStatus.error);
        }
    }

    protected void readFromInputFile() {
        ExcludedTestsFileReader.readTests(configuration.getTiaSettings().getInputFile(), excludedTests);

        if (!excludedTests.getClassMethodsMap().isEmpty()) {
            LOG.debug("Excluded tests were initialized from file");
        }

        // no need to check if testSelectionEnabled - tests were set from input file beforehand
        setTestSelectionStatus(TestSelectionStatus.recommendedTests);
    }

    /**
     *
     *
     * @return excluded tests result from the tests management service
     */
    protected GetTestsRecommendationsResult pollServer() {
        GetExcludedTestsRequest request = new GetExcludedTestsRequest(configuration.getBuildSessionId(),
                configuration.getTestStage(), resolveModule());

        int pollingTimeout = configuration.getTiaSettings().getPollingTimeoutSec();
        int pollingInterval = configuration.getTiaSettings().getPollingIntervalSec();

        GetTestsRecommendationsResult result;
        // if either polling-timeout or polling-interval are not configured, send once
        if ((0 == pollingTimeout) || (0 == pollingInterval)) {
            return testsMngServiceProxy.getExcludedTests(request);
        }

        // wait till recommendations are ready, or until timeouts expires
        int waitTotal = 0;
        // A loop with polling timeout below 1 would never run, so null can be returned;
        // getFromServer would then fail and the caller's catch marks error.
        result = null; // initialized in case the first while iteration will not be executed
        while (waitTotal < pollingTimeout) {
            result = testsMngServiceProxy.getExcludedTests(request);
            // Keeps polling only while the response is OK, selection is enabled and the status is
            // notReady; anything else is final.
            if (!result.isStatusCodeOk() || (TestsRecommendationsResponse.RecommendationSetStatus.notReady != result.getRecommendationStatus()) || !result.isTestSelectionEnabled()) {
                // server response is not recommendations in-progress
                return result;
            }

            LOG.info("Wait {} sec for test recommendations be ready ...", pollingInterval);
            ThreadUtils.sleepSecs(pollingInterval);
            // Counts configured sleep time only, not request time, e.g. timeout 60 and interval 10
            // gives at most 6 requests.
            waitTotal += pollingInterval;
        }

        LOG.info("Wait period expired - total wait period={} sec", waitTotal);
        return result;
    }

    private String resolveModule() {
        Boolean useModuleName;
        // An explicit flag decides alone; the test stage is consulted only when the flag is unset.
        if (((useModuleName = configuration.getTiaSettings().getUseModuleName()) != null)) {
            if (useModuleName) {
                return configuration.getModule();
            }
        } else if ("Unit Tests".equals(configuration.getTestStage())) {
            return configuration.getModule();
        }
        // the module is used only if the flag is true, or if there is no flag and the test stage is unit tests; otherwise return null (get all modules)
        return null;
    }

    /**
     * Returns a boolean indicating if the given method is excluded by TIA
     */
    public boolean isTestExcluded(String className, String methodName) {
        return this.excludedTests.isExcluded(className, methodName);
    }

    /**
     *  Returns all excluded methods of a given class
     */
    public Set<String> getClassExcludedMethods(String className) {
        return this.excludedTests.getClassMethods(className);
    }

    /**
     *  If a given class is excluded, also meaning it is hidden in its inheritance chain, return it's corresponding test framework
     */
    public TestFramework detectHiddenTestClass(ClassSignature classSig) {
        return this.excludedTests.getClassFramework(ClassNameConverter.binaryToClassName(classSig.getClassName()));
    }

    /**
     * relevant for TestNG framework only:
     *
     * Detect disabled tests that were already instrumented, so it will not dispatch their onTestSkipped event
     */
    public void updateDisabledTestNGTests(String className, String methodName) {
        if (testngDisabledTestsDetector != null) {
            testngDisabledTestsDetector.addInstrumentedDisabledTest(className, methodName);
        }
    }

    /**
     * Verifies that at lease one package is included.
     *
     * @param testName e.g. Test[com.sl.Foo.testHello]
     */
    public void checkTestPackageIsIncluded(final String testName) {
        // Runs only with selection enabled and the default test stage.
        if(!isEnabled() || !configuration.isDefaultTestStage()) {
            return;
        }

        testPackageTiaMatcher.checkTestPackageIsIncluded(testName);
    }

    /**
     *  Populate the tests mapping with the list of excluded tests
     */
    protected void fillTestsDictionary(GetTestsRecommendationsResult result) {
        if (result.getResponseObject() != null) {
            TestsRecommendationsResponse responseData = result.getResponseObject();
            // Null response data adds nothing; the excluded tests list itself is assumed non-null
            // here.
            for (TestsRecommendationsResponse.BaseTestInfo testInfo : responseData.getExcludedTests()) {
                excludedTests.addTest(testInfo.getName(), testInfo.getTestFramework());
            }
        }
    }

    /**
     * Log info send result object
     */
    protected void logSendResultsAndRecommendedTestsResultNotification(TestsRecommendationsResponse data) {
        String infoMsg = String.format("test recommendations: %ntestSelectionEnabled=%s,%nstatus=%s,%nexcludedTests size=%s(names in debug)",
                data.isTestSelectionEnabled(),
                data.getRecommendationSetStatus(),
                data.getExcludedTests() != null ? data.getExcludedTests().size(): null);
        String debugMsg = String.format("%nexcludedTests:%s",
                LogLevelToStringFormatter.toString(Level.DEBUG, data.getExcludedTests(), configuration.getTiaSettings().getExcludedTestsLogsMax()));

        LOG.info(infoMsg);
        LOG.debug(debugMsg);

        // The lifecycle message always includes the debug part, whatever the logger level.
        AgentLifeCycle.notifyInfoMsg(infoMsg + debugMsg);
    }

    protected void notifyTestSelectionStatusOverride() {
        switch (this.testSelectionStatus) {
            case disabled: // is an intended behavior
            case recommendedTests: // is an intended behavior
                break;
            default:
                AgentLifeCycle.notifyWarningMsg(String.format("Test selection recommendations were ignored, reason: %s",
                        this.testSelectionStatus));
        }
    }


    protected void initTestsMngServiceProxy() {
        // Keeps a proxy injected through the setter instead of replacing it.
        if (testsMngServiceProxy == null) {
            testsMngServiceProxy = new TestsMngmtServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy());
        }
    }
}
