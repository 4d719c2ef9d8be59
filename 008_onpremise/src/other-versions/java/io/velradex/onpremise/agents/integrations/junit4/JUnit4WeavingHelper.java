/*
 * Receives JUnit 4 runner notifications from the woven hooks through one shared instance and turns
 * them into test start, end and skip reports via methods inherited from JUnitIntegrationHelper.
 * When a test starts, it is timed and entered into testRunInfo as PASSED. A failure hook switches
 * it to FAILED, and at finish its duration and stored result go to handleTestEnd. Ignored tests
 * and assumption failures become skips, and a failure for a test that never started reports each
 * resolved method of its class as skipped. The JUnit version is found by reflection and decides
 * whether single-failure notifications are processed.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.integrations.infra.TestResult;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

public class JUnit4WeavingHelper extends JUnitIntegrationHelper
{
    private static Logger LOG = LogFactory.getLogger(JUnit4WeavingHelper.class);

    /**
     * Cached JUnit version string, filled lazily by trySetJunit4Version; while it is null or
     * empty, each lookup tries again.
     */
    private String JUnit4Version = null;

    /**
     * Per-test results held between testStarted and testFinished; failure hooks set FAILED here.
     */
    private TestRunInfo testRunInfo = new TestRunInfo();

    /**
     * Visitors use this as the owner of every call they emit.
     */
    public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit4WeavingHelper.class);
    /**
     * Visitors pass this as getInstance's descriptor, so it must describe a no-argument method
     * returning this type.
     */
    public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(JUnit4WeavingHelper.INTERNAL_CLASS_NAME);

    /**
     * Comparing through ComparableVersion keeps numeric order: "4.9" is below "4.11", although as
     * plain strings it would sort above.
     */
    private static final ComparableVersion JUNIT_4_11 = new ComparableVersion("4.11");


    /**
     * Created during class initialisation, so every woven call shares one instance and one
     * TestRunInfo.
     */
    private static final JUnit4WeavingHelper INSTANCE = new JUnit4WeavingHelper();

    private JUnit4WeavingHelper()
    {
        super(JUnitVersionMonitor.JUnitVersion.JUnit4);
    }

    public static JUnit4WeavingHelper getInstance()
    {
        return INSTANCE;
    }


    public void testRunStarted(Description description)
    {
        // Each public hook first returns silently when isInstrumentedVersion() is false.
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (description == null)
        {
            LOG.warn("'testRunStarted': description is null.");
            return;
        }
        LOG.info("Starting to run tests. description: '{}'", getHashCode(description));
        try
        {
            // Catching Throwable keeps anything raised here from escaping into the JUnit runner
            // code that called the woven method.
            ensureInitialized(description);
        } catch (Throwable e)
        {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunStarted'", e);
        }
    }


    public synchronized void testRunFinished(Result result)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (result == null)
        {
            LOG.warn("'testRunFinished': result is null.");
            return;
        }

        try
        {
            ensureInitialized(result);
            LOG.info("Finished all tests for executionId: '{}', {}", getExecutionId(), getTestsCounter());
            // Logged before resetExecutionId so the line still carries the finished run's id.
            resetExecutionId();
        }
        catch (Throwable e)
        {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunFinished'", e);
        }
    }



    public void testStarted(Description description, RunNotifier runNotifier)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (description == null)
        {
            LOG.warn("'testStarted': description is null.");
            return;
        }

        String testName;

        try
        {
            // With a null notifier, the stop-flag check is skipped and the test is still recorded.
            if (runNotifier != null) 
            {
                boolean pleaseStop = getPleaseStop(runNotifier);
                LOG.debug("Field pleaseStop is set to: '{}'", pleaseStop);

                // Once the notifier has been asked to stop, the test is neither timed nor
                // recorded, so a later testFinished for it finds no entry and gets FAILED from
                // TestRunInfo.
                if (pleaseStop)
                {
                    LOG.info("Field pleaseStop is set to: '{}', runNotifier: '{}'", pleaseStop, getHashCode(runNotifier));
                    return;
                }
            }
            DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
            // Suite-level descriptions are skipped unless isCucumber accepts them.
            if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper))
            {
                LOG.info("Ignoring the current description since its not a test. Description: '{}', runNotifier: '{}'", JsonObjectMapper.toJson(description), getHashCode(runNotifier));
                return;
            }
            ensureInitialized(description);

            testName = descriptionWrapper.getFullTestMethodName();
            // The start time, the inherited start report and the PASSED entry in testRunInfo are
            // all keyed by this full method name, which testFinished must reproduce.
            initTestStartTime(testName);
            handleTestStart(testName, TestFramework.JUnit4);
            testRunInfo.testStarted(testName);
        }
        catch (Throwable e)
        {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testStarted'", e);
        }
    }


    public void testFailure(Failure failure)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (failure == null)
        {
            LOG.warn("'testFailure': failure is null.");
            return;
        }

        try
        {

            // An unknown version, because the lookup failed, drops this failure without recording
            // it.
            String junit4version = getOrFindJunitVersion(failure);
            if (StringUtils.isNullOrEmpty(junit4version))
            {
                return;
            }

            ComparableVersion junit4ComparableVersion = new ComparableVersion(junit4version);
            // From 4.11 on, this hook returns here, so failures reach testRunInfo only through
            // testFailures; for example "4.10" proceeds and "4.12" returns.
            if (junit4ComparableVersion.compareTo(JUNIT_4_11) >= 0)
            {
                return;
            }


            // The Object cast selects the private overload instead of recursing into this method.
            testFailure((Object) failure);

        } catch (Throwable e)
        {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFailure'", e);
        }
    }

    public void testFailures(List<Failure> failures)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (failures == null)
        {
            LOG.warn("'testFailures': failures is null.");
            return;
        }

        // Elements go directly to the private testFailure without the version filter; an exception
        // from one element ends the loop and propagates.
        for (Object failure : failures) {
            testFailure(failure);
        }

    }



    public void testAssumptionFailure(Failure failure)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (failure == null)
        {
            LOG.warn("'testAssumptionFailure': failure is null.");
            return;
        }
        try
        {
            // An assumption failure is reported like an ignored test, using the description inside
            // the Failure; testRunInfo is not changed here.
            FailureWrapper failureWrapper = new FailureWrapper(failure);

            reportTestIgnored(failureWrapper.getDescription());
        }
        catch (Throwable e)
        {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testAssumptionFailure'", e);
        }
    }


    public void testIgnored(Description description)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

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
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testIgnored'", e);
        }

    }


    public void testFinished(Description description)
    {
        if (!isInstrumentedVersion())
        {
            return;
        }

        if (description == null)
        {
            LOG.warn("'testFinished': description is null.");
            return;
        }

        String testName;

        try
        {
            DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
            if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper))
            {
                LOG.info("Ignoring the current description since its not a test. Description: '{}'", JsonObjectMapper.toJson(descriptionWrapper));
                return;
            }
            ensureInitialized(description);

            testName = descriptionWrapper.getFullTestMethodName();
            long duration = calculateTestDuration(testName);
            // The result comes from testRunInfo: PASSED unless a failure hook set FAILED, or
            // FAILED when no start was recorded under this name.
            TestResult testResult = testRunInfo.testFinished(testName);

            handleTestEnd(testName, testResult, duration);
        }
        catch (Throwable e)
        {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFinished'", e);
        }
    }

    /**
     * Reads the notifier's stop flag by reflection, trying field fPleaseStop first and then
     * pleaseStop; when neither yields a value, it answers false.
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


    private String getOrFindJunitVersion(Object object)
    {
        if (StringUtils.isNotEmpty(JUnit4Version))
        {
            return JUnit4Version;
        }

        trySetJunit4Version(object);

        return JUnit4Version;
    }

    private void trySetJunit4Version(Object object)
    {

        if (StringUtils.isNotEmpty(JUnit4Version))
        {
            return;
        }

        try
        {
            // Loading through the given object's class loader reads the version of the JUnit copy
            // that object came from; a null loader or a missing class lands in the catch and
            // leaves the cache empty for a retry.
            Class<?> clazz = object.getClass();

            ClassLoader classLoader = clazz.getClassLoader();

            clazz = classLoader.loadClass("junit.runner.Version");

            Method method = clazz.getMethod("id");

            // id() is static, hence the null receiver.
            JUnit4Version = (String) method.invoke(null);


        } catch (Exception e)
        {
            reportException(JUnit4WeavingHelper.class, "Error getting Junit4 version", e);
        }

    }


    /**
     * Marks a started test FAILED; a failure whose description names no recorded test is treated
     * as a whole-class failure.
     */
    private void testFailure(Object failure)
    {
        FailureWrapper failureWrapper = new FailureWrapper(failure);
        ensureInitialized(failure);

        Object description = failureWrapper.getDescription();

        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

        String testName = descriptionWrapper.getFullTestMethodName();

        if (testRunInfo.isStarted(testName))
        {
            LOG.debug("Test '{}' has failed. failure: '{}', description:'{}'", testName, getHashCode(failure), getHashCode(description));
            testRunInfo.setTestResult(testName, TestResult.FAILED);
        }
        else
            testClassFailure(descriptionWrapper);
    }

    /**
     * Reports each test method name the wrapper resolves for the class as skipped; with a null
     * class, nothing is reported.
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
        for (String testName : testMethodNames)
        {
            handleTestSkip(testName, TestFramework.JUnit4);
        }
    }

    private void reportTestIgnored(Object description)
    {
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
        ensureInitialized(descriptionWrapper.getDescription());

        String testName = descriptionWrapper.getFullTestMethodName();

        LOG.debug("Test '{}' have been skipped. Description: '{}'", testName, getHashCode(descriptionWrapper.getDescription()));
        handleTestSkip(testName, TestFramework.JUnit4);
    }


    /**
     * Serialises the version lookup and the inherited ensureInitialized() across threads calling
     * any hook.
     */
    private synchronized void ensureInitialized(Object versionReferenceObject)
    {
        trySetJunit4Version(versionReferenceObject);
        ensureInitialized();
    }

    /**
     * Treats a suite as Cucumber when no child is a test with a resolvable test class; a suite
     * with no children qualifies, and a non-suite never does.
     */
    private boolean isCucumber(DescriptionWrapper descriptionWrapper)
    {
        boolean isSuite = descriptionWrapper.isSuite();
        boolean childHasTestClass = false;
        for (Object child : descriptionWrapper.getChildren())
        {
            DescriptionWrapper childWrapper = new DescriptionWrapper(child);
            if (childWrapper.isTest() && childWrapper.getTestClass() != null)
            {
                childHasTestClass = true;
                break;
            }
        }

        boolean isCucumber = isSuite && !childHasTestClass;
        return isCucumber;
    }

    /**
     * Log helper combining the identity hash and hashCode, such as "123|456"; for null it yields
     * only the identity hash, which is 0.
     */
    private String getHashCode(Object o)
    {
        int x = System.identityHashCode(o);
        String hashCode = Integer.toString(x);

        if (o != null)
        {
            hashCode += "|" + o.hashCode();
        }
        return hashCode;
    }

}
