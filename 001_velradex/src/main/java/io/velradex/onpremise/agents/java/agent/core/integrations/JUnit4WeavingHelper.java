/*
 * Every public callback ignores null input and calls ensureInitialized. That method first tries to
 * read the JUnit version through the class loader of the object it is given. It then opens the
 * execution, labelled with that version when one was found. testStarted sets the shared testResult
 * to PASSED and records the start time, unless the notifier's stop flag is set or the description
 * is neither a test nor a Cucumber-like suite. Failure callbacks overwrite testResult with FAILED
 * or SKIPPED. testFinished reports the duration and the last result. Ignored tests are reported at
 * once as SKIPPED. testRunFinished ends the execution.
 */
package io.velradex.onpremise.agents.java.agent.core.integrations;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.infra.version.Version;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.api.VelraDex;
import io.velradex.onpremise.agents.java.agent.core.api.TestResult;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.DescriptionWrapper;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.FailureWrapper;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

/**
 * Turns JUnit 4 RunListener and RunNotifier callbacks into VelraDex notifications through a
 * single lazily initialized execution.
 */
public class JUnit4WeavingHelper {

    /**
     * Stays null until init runs. It is volatile because it is read outside the synchronized
     * ensureInitialized.
     */
    private volatile String executionId;
    private ILogger log;
    private long currentTestStartTime;
    /**
     * Each testStarted sets this to PASSED. Later failure callbacks can overwrite it, and
     * testFinished reads it.
     */
    private TestResult testResult = TestResult.FAILED;

    /**
     * These process-wide counts are written only to the log, through logCounters.
     */
    private static int testStart = 0;
    private static int testEnd = 0;
    private static int execStart = 0;
    private static int execEnd = 0;

    public static final String INTERNAL_CLASS_NAME = "io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper";

    private JUnit4WeavingHelper() {
        log = LogFactory.INSTANCE.getLogger(JUnit4WeavingHelper.class.getSimpleName());
    }

    public static JUnit4WeavingHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Stays null or empty until a lookup succeeds. After that it is never looked up again.
     */
    private String JUnitVersion  = null;
    
    /**
     * This only opens the execution. No VelraDex notification is sent here beyond what init sends.
     */
    public void testRunStarted(Description description) {
        if (description == null) {
            log.warning("'testRunStarted': description is null.");
            return;
        }

        log.info("Starting to run tests. description: '{}'", getHashCode(description));

        ensureInitialized(description);
    }

    public void testRunFinished(Result result) {
        if (result == null) {
            log.warning("'testRunFinished': result is null.");
            return;
        }

        // executionId is not cleared after the end notice. Any callbacks after this one keep
        // reporting to the same execution id.
        ensureInitialized(result);

        log.info("Finished running all tests for executionId: '{}'", executionId);
        VelraDex.notifyExecutionEnd(executionId);
        
        execEnd++;
        logCounters();
    }

    /**
     * Reads the notifier's stop flag by reflection, first under the older field name and then
     * under the newer one. If both reads give null, the flag counts as false.
     */
    private boolean getPleaseStop(Object runNotifier) {
        final String PLEASE_STOP_UP_TO_4_11_INCLUDING = "fPleaseStop";
        final String PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE = "pleaseStop";
        Boolean pleaseStop = (Boolean)ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_UP_TO_4_11_INCLUDING);
        if (pleaseStop == null) {
            pleaseStop = (Boolean)ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE);
        }

        if(pleaseStop == null){
            return false;
        }

        return pleaseStop;
    }

    private String getOrFindJunitVersion(Object o){
        if(StringUtils.isNullOrEmpty(JUnitVersion) == false){
            return JUnitVersion;
        }
        trySetJunitVersion(o);
        return JUnitVersion;
    }

    /**
     * junit.runner.Version is loaded through the class loader of the given object, so the version
     * found is that of the JUnit the object came from. id() is static, so it is invoked with a
     * null target. If the lookup throws, the version stays unset and the next call tries again.
     */
    private void trySetJunitVersion(Object o){
        if(StringUtils.isNullOrEmpty(JUnitVersion) == false) {
            return;
        }

        try {
            Class clazz = o.getClass();
            ClassLoader classLoader = clazz.getClassLoader();
            clazz = classLoader.loadClass("junit.runner.Version");
            final Method method = clazz.getMethod("id");
            JUnitVersion = (String)(String) method.invoke(null);
        }catch(Exception e ){
            log.info("Error getting Junit4 version");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public void testStarted(Description description, RunNotifier runNotifier) {
        if (description == null) {
            log.warning("'testStarted': description is null.");
            return;
        }


        // When the notifier has been asked to stop, the test is neither reported nor given a start
        // time.
        if (runNotifier != null) {
            boolean pleaseStop = getPleaseStop(runNotifier);
            log.debug("Field pleaseStop is set to: '{}'", pleaseStop);
            if (pleaseStop) {
                log.info("Field pleaseStop is set to: '{}', runNotifier: '{}'", pleaseStop,
                        getHashCode(runNotifier));
                return;
            }
        }

        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

        // Suites and other non-test descriptions are skipped, except suites that isCucumber
        // accepts.
        if (!descriptionWrapper.isTest()) {
            if(isCucumber(descriptionWrapper) == false){
                log.info("Ignoring the current description since its not a test. Description: '{}', runNotifier: '{}'",
                        JsonSerializer.serialize(description), getHashCode(runNotifier));
                return;
            }
        }

        // Initialization runs only after both filters, so a skipped description never opens an
        // execution.
        ensureInitialized(description);

        // The default test state is 'PASSED'; a later failure may change it.
        markTestState(TestResult.PASSED);
        currentTestStartTime = System.currentTimeMillis();
        String testName = getTestMethodName(descriptionWrapper);
        log.info("Test '{}' is starting. Notifying VelraDex. description: '{}', runNotifier: '{}'",
                testName, getHashCode(description), getHashCode(runNotifier));

        VelraDex.notifyTestStart(executionId, testName);

        testStart++;
        logCounters();
    }

    /**
     * Single failures are handled here only for JUnit versions below 4.11. For example, "4.10"
     * against "4.11" passes on to the shared handler, while "4.12" returns early and is left to
     * testFailures. If the version cannot be found, the failure is dropped.
     */
    public void testFailure(Failure failure) {
        if (failure == null) {
            log.warning("'testFailure': failure is null.");
            return;
        }

        String Junit4version = getOrFindJunitVersion(failure);
        if(StringUtils.isNullOrEmpty(Junit4version)){
            // Unknown JUnit version, the failure is ignored
            return;
        }
        Version v1 = new Version(Junit4version);
        Version v2 = new Version("4.11");
        if(v1.compareTo(v2) != -1){
            // version is 4.11 and above use testFailures
            return;
        }

        testFailure((Object)failure);
    }

    /**
     * Each element goes through the same handler as single failures. An empty list changes
     * nothing.
     */
    public void testFailures(List<Failure> failures) {
        if (failures == null) {
            log.warning("'testFailures': failures is null.");
            return;
        }

        for(Object failure : failures){
            testFailure(failure);
        }
    }

    /**
     * Takes Object and reads it through FailureWrapper, so the list elements can be handled
     * without a cast to Failure.
     */
    private void testFailure(Object failure){
        FailureWrapper failureWrapper = new FailureWrapper(failure);

        ensureInitialized(failure);

        Object description = failureWrapper.getDescription();
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
        String testName = getTestMethodName(descriptionWrapper);
        log.info("Test '{}' has failed. failure: '{}', description:'{}'",
                testName, getHashCode(failure), getHashCode(description));

        // Only the shared state changes here. VelraDex hears of the failure when testFinished
        // reports testResult.
        markTestState(TestResult.FAILED);
    }

    /**
     * This sets testResult without calling ensureInitialized. As with failures, whichever marker
     * comes last for a test decides what testFinished reports.
     */
    public void testAssumptionFailure(Failure failure) {
        if (failure == null) {
            log.warning("'testAssumptionFailure': failure is null.");
            return;
        }

        FailureWrapper failureWrapper = new FailureWrapper(failure);
        Object description = failureWrapper.getDescription();
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

        log.info("Test '{}' has been skipped by a failed assumption.", getTestMethodName(descriptionWrapper));
        markTestState(TestResult.SKIPPED);
    }

    public void testIgnored(Description description) {
        if (description == null) {
            log.warning("'testIgnored': description is null.");
            return;
        }

        DescriptionWrapper descriptionWrapper =  new DescriptionWrapper(description);
        
        reportTestIgnored(descriptionWrapper);
    }

    /**
     * Ignored tests get no testStarted call, so a start and an end are sent together here. The end
     * uses duration -1 and SKIPPED. The shared testResult and start time are left untouched.
     */
    private void reportTestIgnored(DescriptionWrapper descriptionWrapper){
    	
    	ensureInitialized(descriptionWrapper.getDescription());

        String testName = getTestMethodName(descriptionWrapper);
        log.info("Test '{}' have been skipped. Description: '{}'",
        		testName, getHashCode(descriptionWrapper.getDescription()));

        VelraDex.notifyTestStart(executionId, testName);
        VelraDex.notifyTestEnd(executionId, testName, -1, TestResult.SKIPPED);
        
    }
    
    public void testFinished(Description description) {
        if (description == null) {
            log.warning("'testFinished': description is null.");
            return;
        }

        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
        // This is the same filter as in testStarted, so a description skipped there produces no
        // end notice.
        if (!descriptionWrapper.isTest()) {
            if(isCucumber(descriptionWrapper) == false){
                log.info("Ignoring the current description since its not a test. Description: '{}'",
                        JsonSerializer.serialize(descriptionWrapper));
                return;
            }
        }
        ensureInitialized(description);

        long currentTestEndTime = System.currentTimeMillis();
        // Example: a start at 5000 ms and an end at 5300 ms give a duration of 300 ms.
        long duration = currentTestEndTime - currentTestStartTime;

        String testName = getTestMethodName(descriptionWrapper);
        log.info("Test '{}' has finished. Test result: '{}', description: '{}'", testName, testResult.name(), getHashCode(description));

        VelraDex.notifyTestEnd(executionId, testName, duration, testResult);

        testEnd++;
        logCounters();
    }

    private void init() {
        log.info("Initializing...");

        executionId = VelraDex.createTestSuiteId();
        // The label is "JUNIT 4.12" when the version is known, and plain "JUNIT" otherwise.
        String framework = "JUNIT";
        if(StringUtils.isNullOrEmpty(JUnitVersion) == false) {
            framework = framework + " " + JUnitVersion;
        }
        VelraDex.notifyExecutionStart(executionId, framework);

        execStart++;
        logCounters();

        log.info("Done Initializing. executionId: '{}'", executionId);
    }

    private void markTestState(TestResult testResult) {
        this.testResult = testResult;
    }

    /**
     * Uses the test class and method name when a test class exists, for example
     * "com.acme.FooTest.testBar". Otherwise it uses the display name, and a fixed text when that
     * is null too.
     */
    private String getTestMethodName(DescriptionWrapper descriptionWrapper) {
        if (descriptionWrapper == null)
            return "<description was null>";

        Class testClass = descriptionWrapper.getTestClass();
        if (testClass == null) {
            // Without a test class, fall back to the display name
            String displayName = descriptionWrapper.getDisplayName();
            if (displayName != null)
                return displayName;
            return "<test class and displayName are null>";
        }
        String className = descriptionWrapper.getTestClass().getName();
        String methodName = descriptionWrapper.getMethodName();
        String fullName = className + "." + methodName;
        return fullName;
    }

    private static class SingletonHolder {
        static final JUnit4WeavingHelper INSTANCE = new JUnit4WeavingHelper();

        static JUnit4WeavingHelper getInstance() {
            return INSTANCE;
        }
    }

    private void logCounters() {
        log.info("TestStart: {}, TestEnd: {}, ExecStart:{} ExecEnd: {}", testStart, testEnd, execStart, execEnd);
    }

    /**
     * Synchronized, so one execution is opened even if several callbacks come first at once. The
     * version lookup comes first so that init can put the version in the framework label.
     */
    private synchronized void ensureInitialized(Object versionReferenceObject) {
        trySetJunitVersion(versionReferenceObject);

        if (executionId == null) {
            init();
        }
    }

    /**
     * Counts a description as Cucumber-like when it is a suite and none of its test children has a
     * test class. A suite with no children also counts.
     */
    private boolean isCucumber(DescriptionWrapper descriptionWrapper) {
        boolean isSuite = descriptionWrapper.isSuite();
        boolean childHasTestClass = false;
        for (Object child : descriptionWrapper.getChildren()) {
            DescriptionWrapper childWrapper = new DescriptionWrapper(child);
            if (childWrapper.isTest() && childWrapper.getTestClass() != null) {
                childHasTestClass = true;
                break;
            }
        }

        boolean isCucumber = isSuite && !childHasTestClass;
        return isCucumber;
    }

    /**
     * Gives the identity hash and the object's own hash, joined by "|", such as "12345|678". A
     * null gives just "0", because identityHashCode(null) is 0.
     */
    private String getHashCode(Object o){
        int x = System.identityHashCode(o);
        String hashCode = Integer.toString(x);

        if(o != null) {
            hashCode = hashCode + "|" + o.hashCode();
        }

        return hashCode;
    }
}
