/*
 * Receives JUnit 4 runner callbacks and forwards them to VelraDex as one execution with a start
 * and an end notification per test. The first callback that reaches ensureInitialized gets an
 * execution id from VelraDex.notifyExecutionStart. testRunFinished clears that id, so the next run
 * starts a new execution. testStarted records the test in testRunInfo, failure and assumption
 * callbacks only set a result there for a started test, and testFinished reads that result back
 * and sends it with the measured duration. Failures or skips for tests that never started are
 * reported at once as a start followed by a SKIPPED end with duration -1.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.version.Version;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.DescriptionWrapper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.FailureWrapper;
import io.velradex.onpremise.agents.testlistener.rest.api.VelraDex;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

/**
 * Singleton that turns JUnit 4 runner callbacks into VelraDex test events. Every public callback
 * swallows any Throwable after recording it in ErrorsManager, so reporting problems never reach
 * the test run.
 */
public class JUnit4WeavingHelper
{
    private static Logger LOG = LogFactory.getLogger(JUnit4WeavingHelper.class);
    /**
     * Id of the open VelraDex execution, or null when none is open, which makes the next
     * ensureInitialized call start one. It is volatile because callbacks read it outside the
     * synchronized methods.
     */
    private volatile String executionId;
    /**
     * Set by each accepted testStarted and subtracted in testFinished, so a duration is right only
     * when no other test started in between.
     */
    private long currentTestStartTime;

    /**
     * Static counts of start and end notifications sent by testStarted and testFinished;
     * logCounters only writes them to the log.
     */
    private static int testStart = 0;
    private static int testEnd = 0;
    /**
     * Version id read from junit.runner.Version. It stays null while the lookup fails, so later
     * callbacks try again.
     */
    private String JUnitVersion = null;
    /**
     * Per-test state keyed by full test method name: which tests started and the result the
     * failure callbacks set for testFinished to report.
     */
    private TestRunInfo testRunInfo = new TestRunInfo();


    private JUnit4WeavingHelper()
    {
    }

    public static JUnit4WeavingHelper getInstance()
    {
        return SingletonHolder.getInstance();
    }

    /**
     * Only opens the execution and tries the version lookup; no test event is sent here.
     */
    public void testRunStarted(Description description)
    {
        if (description == null)
        {
            LOG.warn("'testRunStarted': description is null.");
            return;
        }

        LOG.info("Starting to run tests." + " description: '{}'", getHashCode(description));
        try
        {
            ensureInitialized(description);

        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testRunStarted'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    /**
     * Synchronized on this instance like ensureInitialized, so clearing the id cannot interleave
     * with another thread's initialization.
     */
    public synchronized void testRunFinished(Result result)
    {
        if (result == null)
        {
            LOG.warn("'testRunFinished': result is null.");
            return;
        }

        try
        {
            ensureInitialized(result);
            LOG.info("Finished all tests for executionId: '{}'", executionId);
            // Ends this execution; the next callback's ensureInitialized asks VelraDex for a new
            // id.
            executionId = null;
            logCounters();
        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testRunFinished'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public void testStarted(Description description, RunNotifier runNotifier)
    {
        if (description == null)
        {
            LOG.warn("'testStarted': description is null.");
            return;
        }

        try
        {
            // When the notifier's stop flag is set, the start is not reported at all.
            if (runNotifier != null)
            {
                boolean pleaseStop = getPleaseStop(runNotifier);
                LOG.debug("Field pleaseStop is set to: '{}'", pleaseStop);
                if (pleaseStop)
                {
                    LOG.info("Field pleaseStop is set to: '{}'" + ", runNotifier: '{}'", pleaseStop, getHashCode(runNotifier));
                    return;
                }
            }

            DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
            // Suite descriptions are dropped unless isCucumber accepts them; testFinished applies
            // the same filter, so starts and ends stay paired.
            if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper))
            {
                LOG.info("Ignoring the current description since its not a test." + " Description: '{}', " + "runNotifier: '{}'", JsonObjectMapper.toJson(description), getHashCode(runNotifier));
                return;
            }

            ensureInitialized(description);
            currentTestStartTime = System.currentTimeMillis();

            String testName = descriptionWrapper.getFullTestMethodName();

            LOG.info("Test '{}' is starting. Notifying VelraDex." + " description: '{}', runNotifier: '{}'", testName, getHashCode(description), getHashCode(runNotifier));

            // Marks the name as started, so later failure and assumption callbacks store a result
            // instead of reporting a class failure.
            testRunInfo.testStarted(testName);

            VelraDex.notifyTestStart(executionId, testName);

            testStart++;
            logCounters();
        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testStarted'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public void testFailure(Failure failure)
    {
        if (failure == null)
        {
            LOG.warn("'testFailure': failure is null.");
            return;
        }

        try
        {
            // No version found means nothing is reported from this overload.
            String Junit4version = getOrFindJunitVersion(failure);
            if (StringUtils.isNullOrEmpty(Junit4version)) // the JUnit version could not be found
                return;

            Version installedVersion = new Version(Junit4version);
            Version minimumVersion = new Version("4.11");
            // Only a compareTo result of exactly -1, when Version ranks the installed id below
            // 4.11 (for example 4.10), goes on to the untyped overload. Any other result, such as
            // 4.11 itself, returns without recording the failure here.
            if (installedVersion.compareTo(minimumVersion) != -1)
            {
                return;
            }

            // JUnit versions below 4.11 are handled through the untyped overload
            testFailure((Object) failure);
        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testFailure'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public void testFailures(List<Failure> failures)
    {
        if (failures == null)
        {
            LOG.warn("'testFailures': failures is null.");
            return;
        }

        // Each element is typed as Object, so the call binds to the private untyped overload and
        // skips the version check. A failing element is logged and the loop goes on with the rest.
        for (Object failure : failures)
        {
            try
            {
                testFailure(failure);
            }
            catch (Throwable e)
            {
                LOG.warn("Unexpected error in 'testFailures'");
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

    public void testAssumptionFailure(Failure failure)
    {
        if (failure == null)
        {
            LOG.warn("'testAssumptionFailure': failure is null.");
            return;
        }

        try
        {
            FailureWrapper failureWrapper = new FailureWrapper(failure);
            String testName = new DescriptionWrapper(failureWrapper.getDescription()).getFullTestMethodName();
            // A started test ends once, in testFinished, with this result.
            if (testRunInfo.isStarted(testName))
            {
                testRunInfo.setTestResult(testName, TestResult.SKIPPED);
            }
            else
            {
                // A test that never started gets its own immediate start and SKIPPED end.
                reportTestIgnored(failureWrapper.getDescription());
            }
        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testAssumptionFailure'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public void testIgnored(Description description)
    {
        if (description == null)
        {
            LOG.warn("'testIgnored': description is null.");
            return;
        }

        try
        {
            reportTestIgnored(description);
        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testIgnored'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }


    public void testFinished(Description description)
    {
        if (description == null)
        {
            LOG.warn("'testFinished': description is null.");
            return;
        }

        try
        {
            DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
            if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper))
            {
                LOG.info("Ignoring the current description since its not a test. Description: '{}'", JsonObjectMapper.toJson(descriptionWrapper));
                return;
            }

            ensureInitialized(description);
            long currentTestEndTime = System.currentTimeMillis();
            long duration = currentTestEndTime - currentTestStartTime;

            String testName = descriptionWrapper.getFullTestMethodName();
            // Returns the result to report for this name, including any FAILED or SKIPPED that a
            // failure callback set while the test ran.
            TestResult testResult = testRunInfo.testFinished(testName);

            LOG.info("Test '{}' has finished. Test result: '{}', description: '{}'", testName, testResult.name(), getHashCode(description));
            VelraDex.notifyTestEnd(executionId, testName, duration, testResult);
            testEnd++;
            logCounters();
        }
        catch (Throwable e)
        {
            LOG.warn("Unexpected error in 'testFinished'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

    }

    /**
     * Reads the notifier's stop flag by field name, trying the older name first and then the newer
     * one. If neither yields a Boolean the answer is false, so an unrecognised notifier does not
     * suppress a test.
     */
    private boolean getPleaseStop(Object runNotifier)
    {
        final String PLEASE_STOP_UP_TO_4_11_INCLUDING = "fPleaseStop";
        final String PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE = "pleaseStop";

        Boolean pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_UP_TO_4_11_INCLUDING);
        if (pleaseStop == null)
        {
            pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE);
        }

        if (pleaseStop == null)
        {
            return false;
        }
        return pleaseStop;
    }

    /**
     * Returns the cached id when present; otherwise makes one more lookup attempt, which may still
     * return null.
     */
    private String getOrFindJunitVersion(Object object)
    {
        if (StringUtils.isNotEmpty(JUnitVersion))
        {
            return JUnitVersion;
        }

        trySetJunitVersion(object);
        return JUnitVersion;
    }

    /**
     * Loads junit.runner.Version through the class loader of the given object, so the id comes
     * from the JUnit classes that produced the callback, then calls its static id method. Any
     * exception, including one from a null class loader, is logged and recorded and leaves the
     * field null.
     */
    private void trySetJunitVersion(Object object)
    {
        if (StringUtils.isNotEmpty(JUnitVersion))
        {
            return;
        }

        try
        {
            Class<?> clazz = object.getClass();
            ClassLoader classLoader = clazz.getClassLoader();
            clazz = classLoader.loadClass("junit.runner.Version");
            Method method = clazz.getMethod("id");
            JUnitVersion = (String) (String) method.invoke(null);
        }
        catch (Exception e)
        {
            LOG.info("Error getting Junit4 version");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }


    // Handles a failure passed as an untyped object
    private void testFailure(Object failure)
    {
        FailureWrapper failureWrapper = new FailureWrapper(failure);

        ensureInitialized(failure);

        Object description = failureWrapper.getDescription();
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
        String testName = descriptionWrapper.getFullTestMethodName();
        // A failure of a started test is stored as FAILED and sent later by testFinished. A
        // failure whose description never started is handled as a class failure.
        if (testRunInfo.isStarted(testName))
        {
            LOG.info("Test '{}' has failed. failure: '{}', description:'{}'", testName, getHashCode(failure), getHashCode(description));
            testRunInfo.setTestResult(testName, TestResult.FAILED);
        }
        else
        {
            testClassFailure(descriptionWrapper);
        }

    }

    /**
     * Reports every method name the wrapper resolves for the description's class as a start
     * followed by a SKIPPED end with duration -1. Without a test class nothing is sent, and an
     * empty name list sends nothing.
     */
    private void testClassFailure(DescriptionWrapper descriptionWrapper)
    {
        Class<?> testClass = descriptionWrapper.getTestClass();

        if (testClass == null)
        {
            LOG.error("Test class is 'null', test failure cannot be handled");
            return;
        }

        List<String> testMethodNames = descriptionWrapper.resloveClassTestMethodsNames();

        LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClass.getName(), testMethodNames);
        for (String testFullName : testMethodNames)
        {
            VelraDex.notifyTestStart(executionId, testFullName);
            VelraDex.notifyTestEnd(executionId, testFullName, -1, TestResult.SKIPPED);
        }

    }

    /**
     * Sends a start and then a SKIPPED end with duration -1, because an ignored test has no run
     * time; the execution is opened first if needed.
     */
    private void reportTestIgnored(Object description)
    {
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
        ensureInitialized(descriptionWrapper.getDescription());

        String testName = descriptionWrapper.getFullTestMethodName();

        LOG.info("Test '{}' have been skipped. Description: '{}'", testName, getHashCode(descriptionWrapper.getDescription()));
        VelraDex.notifyTestStart(executionId, testName);
        VelraDex.notifyTestEnd(executionId, testName, -1, TestResult.SKIPPED);
    }

    /**
     * Called only from ensureInitialized while executionId is null; the new id then serves every
     * later notification until testRunFinished clears it.
     */
    private void init()
    {
        LOG.info("Initializing...");
        this.executionId = VelraDex.notifyExecutionStart();
        logCounters();
        LOG.info("Initialized with executionId:'{}'", this.executionId);
    }

    private void logCounters()
    {
        LOG.info("TestStart: {}, TestEnd: {}", testStart, testEnd);
    }

    /**
     * Synchronized so that two threads seeing a null id cannot both call init and open two
     * executions. It also retries the version lookup on each call until that lookup succeeds.
     */
    private synchronized void ensureInitialized(Object versionReferenceObject)
    {
        trySetJunitVersion(versionReferenceObject);

        if (this.executionId == null)
        {
            init();
        }
    }

    /**
     * Example: a suite whose children have no test class returns true, and so does a suite with no
     * children. A suite with one child that is a test with a test class returns false, and a
     * non-suite always returns false.
     */
    private boolean isCucumber(DescriptionWrapper descriptionWrapper)
    {
        // A cucumber run is a suite whose children are not tests with a test class
        boolean isSuite = descriptionWrapper.isSuite();
        boolean childHasTestClass = false;
        for(Object child: descriptionWrapper.getChildren()){
            DescriptionWrapper childWrapper = new DescriptionWrapper(child);
            if(childWrapper.isTest() && childWrapper.getTestClass() != null){
                childHasTestClass = true;
                break;
            }
        }
        boolean isCucumber = isSuite &&  !childHasTestClass;

        return isCucumber;
    }

    /**
     * for debug purpose only
    **/
    private String getHashCode(Object object)
    {
        // For null the identity hash is 0, so the result is "0". Otherwise the identity hash and
        // the object's own hashCode are joined with '|'.
        int x = System.identityHashCode(object);
        String hashCode = Integer.toString(x);
        if (object != null)
        {
            hashCode += "|" + object.hashCode();
        }
        return hashCode;
    }

    /**
     * The JVM creates INSTANCE once, on the first getInstance call, without explicit locking.
     */
    private static class SingletonHolder
    {
        final static JUnit4WeavingHelper INSTANCE = new JUnit4WeavingHelper();

        static JUnit4WeavingHelper getInstance()
        {
            return INSTANCE;
        }
    }

    public static final String INTERNAL_CLASS_NAME = ClassNameConverter.getClassBinaryName(JUnit4WeavingHelper.class);
}
