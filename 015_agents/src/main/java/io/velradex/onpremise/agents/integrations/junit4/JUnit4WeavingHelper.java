/*
 * Turns JUnit 4 notifier callbacks into test start, end and skip events for the integration base
 * class, through one instance reached by getInstance. Each callback returns early when
 * isInstrumentedVersion is false or its argument is null. Otherwise it catches any Throwable from
 * its main body and passes it to reportException. A start records the test in testRunInfo, a
 * failure or assumption failure for a started test only sets that record's result, and
 * testFinished reads the result back to emit one end event with the duration. A failure for a test
 * that never started is handled at class level, as skips of every annotated method, and an
 * unstarted assumption failure is reported as ignored. The JUnit version is detected from the
 * runner objects' class loader and then cached.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.FailureWrapper;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.tia.core.GradleMonitor;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

public class JUnit4WeavingHelper extends JUnitIntegrationHelper {

    private static Logger LOG = LogFactory.getLogger(JUnit4WeavingHelper.class);

    /**
     * Volatile so the unlocked read in getOrFindJunitVersion sees a value written inside the
     * synchronized trySetJunit4Version; it stays null until detection succeeds.
     */
    private volatile String JUnit4Version = null;
    /**
     * Shared by every callback of the single instance: it holds which tests started and the result
     * that testFinished later reads.
     */
    private TestRunInfo testRunInfo = new TestRunInfo();


    public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit4WeavingHelper.class);
    /**
     * The internal name is in ASM slash form, e.g. a.b.C becomes a/b/C, and ClassNameConverter
     * turns it into the descriptor form.
     */
    public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

    private static final ComparableVersion JUNIT_4_11 = new ComparableVersion("4.11");

    /**
     * Created eagerly when the class loads; with the private constructor, this is the only
     * instance.
     */
    private static final JUnit4WeavingHelper INSTANCE = new JUnit4WeavingHelper();

    private JUnit4WeavingHelper() {
        super(JUnitVersionMonitor.JUnitVersion.JUnit4);
    }

    public static JUnit4WeavingHelper getInstance() {
        return INSTANCE;
    }

    public void testRunStarted(Description description) {
        if (!isInstrumentedVersion()) return;

        if (description == null) {
            LOG.warn("'testRunStarted': description is null.");
            return;
        }

        LOG.info("Starting to run tests. description: '{}'", getHashCode(description));
        try {
            ensureInitialized(description);
        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunStarted'", e);
        }
    }

    public void testRunFinished(Result result) {
        if (!isInstrumentedVersion()) return;

        if (result == null) {
            LOG.warn("'testRunFinished': result is null.");
            return;
        }

        try {
            ensureInitialized(result);

            LOG.info("Finished all tests for executionId: '{}', {}", getExecutionId(), getTestsCounter());
            // The reset comes after the log line so the finished message still shows this run's
            // executionId.
            resetExecutionId();

        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunFinished'", e);
        }
    }


    public void testStarted(Description description, RunNotifier runNotifier) {
        if (!isInstrumentedVersion()) return;

        if (description == null) {
            LOG.warn("'testStarted': description is null.");
            return;
        }

        try {
            DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

            // The placeholder test "testDummyVelraDex" is filtered out before any state is
            // touched, so it never produces a start event.
            if ("testDummyVelraDex".equals(descriptionWrapper.getMethodName())) {
                LOG.info("Ignoring dummy VelraDex test start.");
                return;
            }

            if (runNotifier != null) {
                // When the notifier's stop flag is true, the test is not recorded and no start
                // event is sent.
                boolean pleaseStop = getPleaseStop(runNotifier);
                LOG.debug("Field pleaseStop is set to: '{}'", pleaseStop);

                if (pleaseStop) {
                    LOG.info("Field pleaseStop is set to: '{}', runNotifier: '{}'", pleaseStop, getHashCode(runNotifier));
                    return;
                }
            }

            // Descriptions that are neither a test nor a Cucumber-style suite, such as plain suite
            // nodes, produce no start event.
            if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper)) {
                LOG.info("Ignoring the current description since its not a test. Description: '{}', runNotifier: '{}'",
                        JsonObjectMapper.toJson(description), getHashCode(runNotifier));
                return;
            }

            // Initialization happens only after every filter, so a filtered description never
            // triggers version detection or base setup.
            ensureInitialized(description);

            String testName = descriptionWrapper.getFullTestMethodName();
            // The start time is keyed by the full test name, and calculateTestDuration looks it up
            // in testFinished, so both sides must build the name the same way.
            initTestStartTime(testName);
            handleTestStart(testName, TestFramework.JUnit4);
            testRunInfo.testStarted(testName);
        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testStarted'", e);
        }
    }

    public void testFailure(Failure failure) {
        if (!isInstrumentedVersion()) return;

        if (failure == null) {
            LOG.warn("'testFailure': failure is null.");
            return;
        }

        try {
            // A null or empty version, for example after a failed detection, drops this failure
            // without recording anything.
            String junit4version = getOrFindJunitVersion(failure);
            if (StringUtils.isNullOrEmpty(junit4version)) {
                return;
            }

            ComparableVersion junit4ComparableVersion = new ComparableVersion(junit4version);
            // Example: 4.10 compares below 4.11 and goes on; 4.11 and 4.12 return here, so for
            // those versions this method records nothing.
            if (junit4ComparableVersion.compareTo(JUNIT_4_11) >= 0) {
                return;
            }

            // The cast selects the private Object overload instead of calling this public method
            // again.
            testFailure((Object) failure);
        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFailure'", e);
        }
    }

    public void testFailures(List<Failure> failures) {
        if (!isInstrumentedVersion()) return;

        if (failures == null) {
            LOG.warn("'testFailures': failures is null.");
            return;
        }

        // Each failure has its own try, so an error on one still lets the rest be recorded. No
        // version check applies on this path.
        for (Object failure : failures) {
            try {
                testFailure(failure);
            } catch (Throwable e) {
                reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFailures'", e);
            }
        }
    }

    public void testAssumptionFailure(Failure failure) {
        if (!isInstrumentedVersion()) return;

        if (failure == null) {
            LOG.warn("'testAssumptionFailure': failure is null.");
            return;
        }

        try {
            FailureWrapper failureWrapper = new FailureWrapper(failure);
            String testName = new DescriptionWrapper(failureWrapper.getDescription()).getFullTestMethodName();
            // A started test ends once, in testFinished, with this result.
            if (testRunInfo.isStarted(testName)) {
                testRunInfo.setTestResult(testName, TestResult.SKIPPED);
            } else {
                // An assumption failure for a test that never started is reported the same way as
                // an ignored test.
                reportTestIgnored(failureWrapper.getDescription());
            }
        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testAssumptionFailure'", e);
        }
    }

    public void testIgnored(Description description) {
        if (!isInstrumentedVersion()) return;

        if (description == null) {
            LOG.warn("'testIgnored': description is null.");
            return;
        }

        try {
            reportTestIgnored(description);
        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testIgnored'", e);
        }
    }

    public void testFinished(Description description) {
        if (!isInstrumentedVersion()) return;

        if (description == null) {
            LOG.warn("'testFinished': description is null.");
            return;
        }

        try {
            DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

            if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper)) {
                LOG.info("Ignoring the current description since its not a test. Description: '{}'",
                        JsonObjectMapper.toJson(descriptionWrapper));
                return;
            }

            if ("testDummyVelraDex".equals(descriptionWrapper.getMethodName())) {
                LOG.info("Ignoring dummy VelraDex test end.");
                return;
            }

            ensureInitialized(description);

            String testName = descriptionWrapper.getFullTestMethodName();
            long duration = calculateTestDuration(testName);
            TestResult testResult = testRunInfo.testFinished(testName);
            handleTestEnd(testName, testResult, duration);
        } catch (Throwable e) {
            reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFinished'", e);
        }
    }

    // Private methods


    private boolean getPleaseStop(Object runNotifier) {
        String PLEASE_STOP_UP_TO_4_11_INCLUDING = "fPleaseStop";
        String PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE = "pleaseStop";

        // The fPleaseStop field is tried first, and only a null result leads to the pleaseStop
        // field.
        Boolean pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_UP_TO_4_11_INCLUDING);

        if (pleaseStop == null) {
            pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE);
        }

        if (pleaseStop == null) { //if not found, returning false
            return false;
        }

        return pleaseStop;
    }


    /**
     * Fast path without locking once the version is known; otherwise it enters synchronized
     * detection, which may still leave the value null.
     */
    private String getOrFindJunitVersion(Object o) {
        if (StringUtils.isNotEmpty(JUnit4Version)) {
            return JUnit4Version;
        }
        trySetJunit4Version(o);
        return JUnit4Version;
    }

    private synchronized void trySetJunit4Version(Object o) {
        if (StringUtils.isNotEmpty(JUnit4Version)) {
            // a different thread has already initialized this inside a sync block, so no need
            return;
        }
        Method method;
        try {
            // The version class is loaded through the same class loader as the passed runner
            // object. A null loader, a missing class or a failed call ends in the catch and leaves
            // the version unset, so a later call tries again.
            Class<?> clazz = o.getClass();
            ClassLoader classLoader = clazz.getClassLoader();
            clazz = classLoader.loadClass("junit.runner.Version");
            method = clazz.getMethod("id");
            // id is static, so invoke gets a null target.
            JUnit4Version = (String) method.invoke(null);
        } catch (Exception e) {
            reportException(JUnit4WeavingHelper.class, "Error getting Junit4 version", e);
        }
    }

    private void testFailure(Object failure) {
        FailureWrapper failureWrapper = new FailureWrapper(failure);

        ensureInitialized(failure);

        Object description = failureWrapper.getDescription();
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
        String testName = descriptionWrapper.getFullTestMethodName();

        // A failure for a started test only sets its result, which testFinished then emits.
        // Otherwise every annotated method of the description's class is reported as skipped.
        if (testRunInfo.isStarted(testName)) {
            LOG.debug("Test '{}' has failed. failure: '{}', description:'{}'", testName, getHashCode(failure), getHashCode(description));
            testRunInfo.setTestResult(testName, TestResult.FAILED);
        } else {
           testClassFailure(descriptionWrapper);
        }
    }

    private void testClassFailure(DescriptionWrapper descriptionWrapper) {
        Class<?> testClass = descriptionWrapper.getTestClass();
        if (testClass == null) {
            LOG.error("Test class is 'null', test failure cannot be handled");
            return;
        }

        // A skip is sent for every name the resolver returns, with no check against testRunInfo.
        List<String> testMethodNames = descriptionWrapper.resolveClassTestMethodsNames();
        LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClass.getName(),
                    testMethodNames);

        for (String testName: testMethodNames) {
            handleTestSkip(testName, TestFramework.JUnit4);
        }
    }

    /**
     * Same flow as testClassFailure with its own log text, reached from reportTestIgnored when no
     * method name is available under Gradle.
     */
    private void testClassIgnore(DescriptionWrapper descriptionWrapper) {
        Class<?> testClass = descriptionWrapper.getTestClass();
        if (testClass == null) {
            LOG.error("Test class is 'null', test ignore cannot be handled");
            return;
        }

        List<String> testMethodNames = descriptionWrapper.resolveClassTestMethodsNames();
        LOG.info("Ignore execute class '{}'; contained tests will be reported as skipped: {}", testClass.getName(),
                testMethodNames);

        for (String testName: testMethodNames) {
            handleTestSkip(testName, TestFramework.JUnit4);
        }
    }

    private void reportTestIgnored(Object description) {
        DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

        ensureInitialized(descriptionWrapper.getDescription());

        // testName is built before the branch because the else path reports it; the class-wide
        // path does not use it.
        String testName = descriptionWrapper.getFullTestMethodName();

        String methodName = descriptionWrapper.getMethodName();
        if (methodName == null && GradleMonitor.isGradleRunning()) {
            // no method name under Gradle: report all tests of the class as skipped
            testClassIgnore(descriptionWrapper);
        } else {
            LOG.debug("Test '{}' have been skipped. Description: '{}'", testName, getHashCode(descriptionWrapper.getDescription()));
            handleTestSkip(testName, TestFramework.JUnit4);
        }
    }

    /**
     * Only the object's class loader matters here. Detection is tried only while no version is
     * cached, and the base initialization runs on every call.
     */
    private void ensureInitialized(Object versionReferenceObject) {
        if (StringUtils.isNullOrEmpty(JUnit4Version)) {
            trySetJunit4Version(versionReferenceObject);
        }
        ensureInitialized();
    }

    /**
     * True for a suite where no child is a test with a test class. Example: a suite with no
     * children, or whose test children all return null from getTestClass, counts, while a single
     * test child that has a class makes it false.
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
     * Gives the identity hash, a bar, then the object's own hashCode, e.g. 12345|678. A null
     * argument gives just 0, since identityHashCode of null is 0.
     */
    private String getHashCode(Object o) {
        int x = System.identityHashCode(o);
        String hashCode = Integer.toString(x);
        if (o != null) {
            hashCode += "|" + o.hashCode();
        }
        return hashCode;
    }


}
