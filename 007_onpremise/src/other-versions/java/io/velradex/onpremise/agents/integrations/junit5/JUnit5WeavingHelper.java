/*
 * Receives callbacks from woven JUnit 5 engine code, whose descriptor and result arrive as untyped
 * objects, and turns them into test start, end and skip events through the inherited helper
 * methods. Each public entry point returns at once unless the singleton reports an instrumented
 * version, drops null inputs with a warning, and catches every Throwable so agent errors are
 * reported instead of reaching the test run. executionStarted records a start time under the
 * execution name, and testFinished later computes the duration from that same name, so the two
 * pair up by name. A failed test class is turned into one skip event per contained test method.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;

import java.util.List;

/**
 * This class contains methods that will be called by the weaved junit5 framework code.
 * The methods are acting as a interceptors (they will be called before or/and after weaved method invocation)
 */
public class JUnit5WeavingHelper extends JUnitIntegrationHelper {

    private static Logger LOG = LogFactory.getLogger(JUnit5WeavingHelper.class);

    /**
     * Eagerly built singleton; with a private constructor this is the only instance, so the
     * INSTANCE checks below test the same object the methods run on.
     */
    private static final JUnit5WeavingHelper INSTANCE = new JUnit5WeavingHelper();

    private JUnit5WeavingHelper() {
        // Tags the base helper with JUnit 5 as the version this helper serves.
        super(JUnitVersionMonitor.JUnitVersion.JUnit5);
    }

    public static JUnit5WeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * This method will be called before the test execution (test class or test).
     * @param testDescription test description
     */
    public void executionStarted(Object testDescription) {

        if (!INSTANCE.isInstrumentedVersion()) return;

        if (testDescription == null) {
            LOG.warn("executionStarted: testDescription is null.");
            return;
        }

        // Catching Throwable, not only Exception, keeps linkage or reflection errors from the
        // wrappers out of JUnit's own listener path.
        try {
            JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);
            String testName = testDescriptorWrapper.getExecutionName();

            // Runs for containers as well, so initialization happens at the first started
            // descriptor of any kind.
            ensureInitialized();

            // Only leaf tests get a start time and a start event; class and engine containers stop
            // here.
            if (testDescriptorWrapper.isTest()) {
                initTestStartTime(testName);
                handleTestStart(testName, TestFramework.JUnit5);
            }
        } catch (Throwable e) {
            reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionStarted'", e);
        }
    }

    /**
     * This method will be called after the test execution (test class or test).
     * @param testDescription test description
     * @param testExecutionResult result of test execution or skip cause
     */
    public void executionFinished(Object testDescription, Object testExecutionResult) {

        if (!INSTANCE.isInstrumentedVersion()) return;

        if (testDescription == null) {
            LOG.warn("executionFinished: testDescription is null.");
            return;
        }

        // A null result drops the whole finish, so a test whose start was recorded gets no end
        // event.
        if (testExecutionResult == null) {
            LOG.warn("executionFinished: testExecutionResult is null.");
            return;
        }

        try {
            JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper (testDescription);
            JUnit5TestExecutionResultWrapper testExecutionResultWrapper = new JUnit5TestExecutionResultWrapper (testExecutionResult);
            String testName = testDescriptorWrapper.getExecutionName();

            // Tests map their result straight to a TestResult; class descriptors are handled only
            // for failures; any other container is just logged.
            if (testDescriptorWrapper.isTest()) {
                TestResult testResult = testExecutionResultWrapper.asTestResult();
                testFinished(testName, testResult, testDescriptorWrapper);
            } else if (testDescriptorWrapper.isTestClassDecriptor()) {
                testClassFinished(testName, testExecutionResultWrapper, testDescriptorWrapper);
            } else {
                LOG.info("Ignoring executionFinished of '{}'; test result:'{}'; hashCode:'{}'",
                        testName, testExecutionResultWrapper.getStatus(), getHashCode(testDescriptorWrapper));
            }
        } catch (Throwable e) {
            reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionFinished'", e);
        }
    }

    /**
     * This method will be called for skipped test (test class or test).
     * @param testDescription test description
     * @param reason for skip
     */
    public void executionSkipped(Object testDescription, Object reason) {

        if (!INSTANCE.isInstrumentedVersion()) return;

        if (testDescription == null) {
            LOG.warn("'executionSkipped': testDescription is null.");
            return;
        }

        try {
            JUnit5TestDescriptorWrapper descriptionWrapper = new JUnit5TestDescriptorWrapper (testDescription);
            reportTestIgnored(descriptionWrapper);
        } catch (Throwable e) {
            reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionSkipped'", e);
        }
    }

    /**
     * The duration is looked up under the execution name that executionStarted passed to
     * initTestStartTime, so both calls must yield the same name for the pair to match.
     */
    private void testFinished(String testName, TestResult testResult, JUnit5TestDescriptorWrapper testDescriptorWrapper) {

        ensureInitialized();

        long duration = calculateTestDuration(testName);
        handleTestEnd(testName, testResult, duration);
    }

    private void testClassFinished(String testName, JUnit5TestExecutionResultWrapper testExecutionResultWrapper, JUnit5TestDescriptorWrapper testDescriptorWrapper) {

        // A passing class needs nothing here because its tests already reported themselves; only a
        // failed class is handled.
        if (testExecutionResultWrapper.isFailed()) {
            LOG.info("Test class '{}' failed with result:'{}', hashCode:'{}'",
                    testName, testExecutionResultWrapper.getStatus(), getHashCode(testDescriptorWrapper));

            reportTestClassFailure(testDescriptorWrapper);
        }
    }


    /**
     * When a class fails as a whole, its methods each get a skip event under the JUnit 5
     * framework; an empty method list produces only the log line.
     */
    private void reportTestClassFailure(JUnit5TestDescriptorWrapper testDescriptorWrapper) {

        ensureInitialized();

        String testClassName = testDescriptorWrapper.getTestClass();
        List<String> testMethodNames = testDescriptorWrapper.getContainedTestMethods();

        LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClassName, testMethodNames);

        for (String testName : testMethodNames) {
            handleTestSkip(testName, TestFramework.JUnit5);
        }
    }


    private void reportTestIgnored (JUnit5TestDescriptorWrapper descriptionWrapper) {

        ensureInitialized();

        String testName = descriptionWrapper.getExecutionName();

        // Logs the hash of the raw descriptor, not of the wrapper as the other log calls do.
        LOG.info ("Test '{}' have been skipped; description: '{}'", testName, getHashCode(descriptionWrapper.getTestDescriptor()));

        handleTestSkip(testName, TestFramework.JUnit5);
    }



    /**
     * Joins the identity hash and the object's own hashCode, e.g. identity 12345 and hashCode 678
     * give "12345|678"; for null only the identity hash of null, which is 0, is returned, as "0".
     */
    private String getHashCode (Object o) {
        int x = System.identityHashCode(o);
        String hashCode = Integer.toString(x);

        if (o != null) {
            hashCode = hashCode +  "|" + o.hashCode();
        }

        return hashCode;
    }

}
