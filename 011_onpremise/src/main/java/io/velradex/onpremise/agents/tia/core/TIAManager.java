/*
 * Works out at agent start which tests to skip, then answers per-test exclusion queries from that
 * result. start() checks the TIA settings and, when enabled, initExcludedTests() either reads
 * exclusions from the configured input file or polls the tests management service; both fill the
 * shared excludedTests dictionary and set testSelectionStatus. isTestExcluded,
 * getClassExcludedMethods and detectHiddenTestClass only read that dictionary, so they report
 * exclusions only after start() has filled it. A failure during init sets the status to error, and
 * any status other than disabled or recommendedTests is reported as ignored recommendations.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import java.util.Set;

public class TIAManager {

    private static Logger LOG = LogFactory.getLogger(TIAManager.class);

    // Hold internal structures and methods (data and behaviour) relevant to TIA
    private TIAConfiguration configuration;

    // Excluded data
    private ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();

    private TestsMngmtServiceHandler testsMngServiceProxy;

    private TestNGDisabledTestsDetector testngDisabledTestsDetector;

    /**
     * Stays null until start() or initExcludedTests() assigns it; every path through
     * initExcludedTests sets it before notifyTestSelectionStatusOverride switches on it.
     */
    private TestSelectionStatus testSelectionStatus;
    /**
     * Built once in the constructor from the included packages of the configuration given then; it
     * serves checkTestPackageIsIncluded and shutdown.
     */
    private final TestPackageTiaMatcher testPackageTiaMatcher;

    /**
     * TestNG tests are run through the agent's TestNG listeners, so no disabled-tests detector is
     * kept.
     */
    public TIAManager(TIAConfiguration configuration)
    {
        this(configuration, null);
    }

    public TIAManager(TIAConfiguration configuration,
               TestNGDisabledTestsDetector testngDisabledTestsDetector)
    {
        this.configuration = configuration;
        this.testngDisabledTestsDetector = testngDisabledTestsDetector;
        // configuration must be non-null here, because its included packages are read immediately
        // to build the matcher.
        this.testPackageTiaMatcher = new TestPackageTiaMatcher(this, configuration.getPackagesIncluded());
    }

    public void start()
    {
        if (isEnabled())
            initExcludedTests();
        else
            testSelectionStatus = TestSelectionStatus.disabledByConfiguration;

        // Only a successful file read, or a server answer with status ready, leaves
        // recommendedTests; every other outcome, including disabledByConfiguration, takes the
        // second log line.
        if (testSelectionStatus == TestSelectionStatus.recommendedTests)
            LOG.info("Selected tests will be executed according to recommendations");
        else
            LOG.info("Test selection is disabled (testSelectionStatus={})", testSelectionStatus);

    }

    public void shutdown()
    {
        testPackageTiaMatcher.sendShutdownMessage();
    }

    public boolean isEnabled()
    {
        // getTiaSettings() must be non-null; it is dereferenced here and throughout init.
        return !configuration.getTiaSettings().isDisabled();
    }

    public void initExcludedTests()
    {
        // Runs before choosing the source, so the handler exists even when exclusions come from a
        // file; a handler injected through the setter is kept.
        initTestsMngServiceProxy();
        try
        {
            // An empty input-file path selects the server; any non-empty path is read as a file
            // instead.
            if (configuration.getTiaSettings().getInputFile().isEmpty())
                getFromServer();
            else
                readFromInputFile();
        }
        catch (Throwable e)
        {
            String errorMsg = "Exception on init of excluded tests, TIA will be disabled";
            // Catching Throwable keeps any failure, including errors, inside this method: TIA
            // falls back to status error and the warning below reports the recommendations as
            // ignored.
            setTestSelectionStatus(TestSelectionStatus.error);
            AgentLifeCycle.notifyExceptionWarning(TIAManager.class, errorMsg, e);
        }
        // Runs after both success and failure, so a failed or timed-out init always produces a
        // warning.
        notifyTestSelectionStatusOverride();
    }

    protected void getFromServer()
    {
        GetTestsRecommendationsResult result = pollServer();
        // A non-OK status, or an OK response without a body, both count as error; nothing is added
        // to the dictionary.
        if (!result.isStatusCodeOk() || result.getResponseObject() == null) {
            setTestSelectionStatus(TestSelectionStatus.error);
            return;
        }
        logSendResultsAndRecommendedTestsResultNotification(result.getResponseObject());
        // Two outcomes skip selection: if the server disabled it the status is disabled, which
        // raises no warning; if it is enabled but the set is still not ready, for example still
        // notReady when polling ran out, the status is recommendationsTimeout.
        if (!result.isTestSelectionEnabled() ||
            TestsRecommendationsResponse.RecommendationSetStatus.ready != result.getRecommendationStatus()) {
            setTestSelectionStatus(result.isTestSelectionEnabled() ?
                                   TestSelectionStatus.recommendationsTimeout:
                                   TestSelectionStatus.disabled);
            return;
        }

        // Only a ready recommendation set reaches here, so exclusions are never applied from a
        // partial set.
        fillTestsDictionary(result);
        testSelectionStatus = TestSelectionStatus.recommendedTests;
    }

    protected void readFromInputFile()
    {
        ExcludedTestsFileReader.readTests(configuration.getTiaSettings().getInputFile(),
                                          excludedTests);
        if (!excludedTests.getClassMethodsMap().isEmpty())
            LOG.debug("Excluded tests were initialized from file");
        // Set even when the file yields no entries: an empty file means nothing is excluded, with
        // no warning.
        setTestSelectionStatus(TestSelectionStatus.recommendedTests);
    }

    protected GetTestsRecommendationsResult pollServer()
    {
        GetExcludedTestsRequest request = new GetExcludedTestsRequest(
                configuration.getBuildSessionId(),
                configuration.getTestStage(),
                resolveModule());

        int pollingTimeout = configuration.getTiaSettings().getPollingTimeoutSec();
        int pollingInterval = configuration.getTiaSettings().getPollingIntervalSec();

        // A zero timeout or interval means one request and no waiting; a zero interval must not
        // enter the loop, since waitTotal would never grow.
        if (0 == pollingTimeout || 0 == pollingInterval)
            return testsMngServiceProxy.getExcludedTests(request);

        int waitTotal = 0;
        GetTestsRecommendationsResult result = null;
        // Example with timeout 60 and interval 20: requests go out at 0, 20 and 40 seconds, each
        // followed by a sleep, waitTotal reaches 60 and the third, still notReady, result is
        // returned, which getFromServer turns into recommendationsTimeout. With interval 25 the
        // third sleep ends at 75 seconds, so the total wait can exceed the timeout.
        while (waitTotal < pollingTimeout)
        {
            result = testsMngServiceProxy.getExcludedTests(request);
            // Stops early on an error response, on any status other than notReady, or when the
            // server has selection disabled.
            if (!result.isStatusCodeOk() || TestsRecommendationsResponse.RecommendationSetStatus.notReady != result.getRecommendationStatus()
                     || !result.isTestSelectionEnabled())
                return result;
            LOG.info("Wait {} sec for test recommendations be ready ...", pollingInterval);
            ThreadUtils.sleepSecs(pollingInterval);
            waitTotal += pollingInterval;
        }
        LOG.info("Wait period expired - total wait period={} sec", waitTotal);
        return result;
    }

    private String resolveModule() {
        Boolean useModuleName;
        // An explicit useModuleName wins: true sends the module, false sends null so all modules
        // are queried. When unset, only the test stage "Unit Tests" sends the module.
        if ((useModuleName = configuration.getTiaSettings().getUseModuleName()) != null) {
            if (useModuleName) {
                return configuration.getModule();
            }

            // Else nothing to do
        }
        else if ("Unit Tests" .equals(configuration.getTestStage()))
            return configuration.getModule();
        // A null module makes the route omit its module segment.
        return null;
    }

    public boolean isTestExcluded(String className, String methodName)
    {
        return excludedTests.isExcluded(className, methodName);
    }

    public Set<String> getClassExcludedMethods(String className)
    {
        return excludedTests.getClassMethods(className);
    }

    public TestFramework detectHiddenTestClass(ClassSignature classSig)
    {
        // The signature holds the binary class name, converted to the class-name form before the
        // dictionary lookup.
        return excludedTests.getClassFramework(ClassNameConverter.binaryToClassName(classSig.getClassName()));
    }

    /**
     * Inform TestNG disabled-tests detection process that this test method
     * will be tracked, should not be included in Disabled-methods map.
     *
     * @param className Name of the relevant Test class
     * @param testName Name of specific Test method
     */
    public void updateDisabledTestNGTests(String className, String testName)
    {
        if (testngDisabledTestsDetector != null)
            testngDisabledTestsDetector.addInstrumentedDisabledTest(className, testName);
    }

    /**
     * A test class whose instrumentation failed runs as it is: its excluded tests are not
     * skipped, which is reported.
     */
    public void notifyTransformError(String className, String errorMsg)
    {
        AgentLifeCycle.notifyWarningMsg(String.format("Test class '%s' was not instrumented for test selection: %s",
                                                      className, errorMsg));
    }

    public void checkTestPackageIsIncluded(String testName)
    {
        // The package check runs only when TIA is enabled and the stage is the unit-tests stage;
        // otherwise it is skipped.
        if (!isEnabled() || !configuration.isUnitTestsStage())
        	return;

        testPackageTiaMatcher.checkTestPackageIsIncluded(testName);
    }

    protected void fillTestsDictionary(GetTestsRecommendationsResult result)
    {
        if (result.getResponseObject()  != null)
        {
            TestsRecommendationsResponse responseData = result.getResponseObject();
            // Each excluded test is stored under its name together with its framework, which
            // detectHiddenTestClass later reads back per class.
            for (TestsRecommendationsResponse.BaseTestInfo testInfo : responseData.getExcludedTests())
                excludedTests.addTest(testInfo.getName(), testInfo.getTestFramework());
        }
    }

    protected void logSendResultsAndRecommendedTestsResultNotification(TestsRecommendationsResponse data)
    {
        // The info line carries only the excluded-tests count, or null when the list is missing;
        // names are left to the debug line.
        String infoMsg = String.format("test recommendations: %ntestSelectionEnabled=%s,%nstatus=%s,%nexcludedTests size=%s(names in debug)",
                                        data.isTestSelectionEnabled(),
                                        data.getRecommendationSetStatus(),
                                        data.getExcludedTests()!=null ? data.getExcludedTests().size() : null);
        // Test names are formatted at debug level and capped by the configured
        // excludedTestsLogsMax.
        String debugMsg = String.format("%nexcludedTests:%s", LogLevelToStringFormatter.toString(Level.DEBUG,
                                                                                               data.getExcludedTests(),
                                                                                               configuration.getTiaSettings().getExcludedTestsLogsMax()));
        LOG.info(infoMsg);
        LOG.debug(debugMsg);
        // The lifecycle notification gets both parts, whatever the logger level.
        AgentLifeCycle.notifyInfoMsg(infoMsg+debugMsg);
    }

    protected void notifyTestSelectionStatusOverride()
    {
        switch(testSelectionStatus)
        {
            // disabled and recommendedTests are expected outcomes; any other status, such as error
            // or recommendationsTimeout, falls to the warning.
            case disabled:
            case recommendedTests:
                break;
            default:
                AgentLifeCycle.notifyWarningMsg(String.format("Test selection recommendations were ignored, reason: %s",
                                                              testSelectionStatus));
        }
    }

    protected void initTestsMngServiceProxy()
    {
        // Creates the handler only if none was set, so a handler passed to setTestsMngServiceProxy
        // is used for the request.
        if (testsMngServiceProxy == null)
            testsMngServiceProxy = new TestsMngmtServiceHandler(configuration.getToken(),
                                                                configuration.getServer(),
                                                                configuration.getProxy());
    }

    public TIAConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(TIAConfiguration configuration)
    {
        // Replacing the configuration does not rebuild testPackageTiaMatcher, which keeps the
        // package list from construction.
        this.configuration = configuration;
    }

    public ExcludedTestsDisctionary getExcludedTests() { return excludedTests; }

    public void setExcludedTests(ExcludedTestsDisctionary excludedTests) {
        // Every exclusion query reads whichever dictionary is set here.
        this.excludedTests = excludedTests;
    }

    public TestsMngmtServiceHandler getTestsMngServiceProxy() {
        return testsMngServiceProxy;
    }

    public void setTestsMngServiceProxy(TestsMngmtServiceHandler testsMngServiceProxy) {
        this.testsMngServiceProxy = testsMngServiceProxy;
    }

    public TestNGDisabledTestsDetector getTestngDisabledTestsDetector() {
        return testngDisabledTestsDetector;
    }

    public TestSelectionStatus getTestSelectionStatus() {
        return testSelectionStatus;
    }

    public void setTestSelectionStatus(TestSelectionStatus testSelectionStatus) {
        this.testSelectionStatus = testSelectionStatus;
    }
}
