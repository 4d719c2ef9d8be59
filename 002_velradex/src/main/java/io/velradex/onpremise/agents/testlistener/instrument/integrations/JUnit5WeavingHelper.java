/*
 * Receives JUnit 5 execution events as untyped objects, reads them through descriptor and result
 * wrappers, and forwards them to VelraDex. The first event gets an execution id through
 * ensureInitialized, and because only init assigns it, the id is kept for the life of the
 * singleton. Test descriptors get a start on executionStarted and an end with the measured
 * duration and mapped result on executionFinished. Test class descriptors that fail or are skipped
 * are expanded into SKIPPED reports for their contained methods, and other containers are only
 * logged.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5TestDescriptorWrapper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5TestExecutionResultWrapper;
import io.velradex.onpremise.agents.testlistener.rest.api.VelraDex;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

import java.util.List;

/**
 * Singleton that turns JUnit 5 execution events, received as untyped objects, into VelraDex test
 * events. Every public callback swallows any Throwable after recording it in ErrorsManager.
 */
public class JUnit5WeavingHelper {
    private static Logger LOG = LogFactory.getLogger(JUnit5WeavingHelper.class);
    /**
     * Assigned only by init and never cleared, so every event handled by this instance shares one
     * execution.
     */
    private volatile String executionId;
    /**
     * Start time of the test started most recently; a duration is right only when no other test
     * started before this one finished.
     */
    private long currentTestStartTime;
    /**
     * Static counts of start and end notifications, only written to the log.
     */
    private static int testStart = 0;
    private static int testEnd = 0;
    private static final String JUnitVersion = "5.0";

    private JUnit5WeavingHelper() {
    }

    public static JUnit5WeavingHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public void executionStarted(Object testDescription) {
        if (testDescription == null) {
            LOG.warn("executionStarted: testDescription is null.");
            return;
        }

        try {
            JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);
            String testName = testDescriptorWrapper.getExecutionName();

            LOG.info("started execution of '{}'", testName);

            // The execution is opened even for container starts, so the id exists before any test
            // or class-level report.
            ensureInitialized();

            // Only actual tests are reported; containers are skipped
            if (testDescriptorWrapper.isTest()) {
                currentTestStartTime = System.currentTimeMillis();
                LOG.info("Test '{}' is starting. Notifying VelraDex. hashCode:'{}'", testName, getHashCode(testDescriptorWrapper));

                VelraDex.notifyTestStart(executionId, testName);

                testStart++;
                logCounters();
            }
        }
         catch (Throwable e) {
             LOG.warn("Unexpected error in 'executionStarted'");
             ErrorsManager.getInstance().setLastErrorAsString(e);
         }
    }

    public synchronized void executionFinished(Object testDescription, Object testExecutionResult) {
        if (testDescription == null) {
            LOG.warn("executionFinished: testDescription is null.");
            return;
        }

        if (testExecutionResult == null) {
            LOG.warn("executionFinished: testExecutionResult is null.");
            return;
        }

        try {
            JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);
            JUnit5TestExecutionResultWrapper testExecutionResultWrapper = new JUnit5TestExecutionResultWrapper(testExecutionResult);

            String testName = testDescriptorWrapper.getExecutionName();

            if (testDescriptorWrapper.isTest()) {
                // The result wrapper maps JUnit's execution result to the TestResult sent with the
                // end notification.
                TestResult testResult = testExecutionResultWrapper.asTestResult();
                testFinished(testName, testResult, testDescriptorWrapper );
            }
            else{
                // A finished test class is checked for failure; other containers are ignored
                if(testDescriptorWrapper.isTestClassDecriptor()){
                    testClassFinished(testName, testExecutionResultWrapper, testDescriptorWrapper);
                }
                else {
                    LOG.info("Ignoring executionFinished of '{}'; test result:'{}'; hashCode:'{}'", testName, testExecutionResultWrapper.getStatus(), getHashCode(testDescriptorWrapper));
                }
            }
        }
        catch (Throwable e) {
            LOG.warn("Unexpected error in 'executionFinished'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public synchronized void executionSkipped(Object testDescription, Object reason)  {
        if (testDescription == null) {
            LOG.warn("'executionSkipped': testDescription is null.");
            return ;
        }

        try {
            JUnit5TestDescriptorWrapper descriptionWrapper = new JUnit5TestDescriptorWrapper(testDescription);
            // A skipped test class reports each contained test method as skipped; any other
            // skipped descriptor is reported as one skipped test under its execution name.
            if (descriptionWrapper.isTestClassDecriptor()) {
                // For a skipped class, the contained methods are reported because they never get
                // events of their own here.
                reportTestClassFailure(descriptionWrapper);
            } else {
                reportTestIgnored(descriptionWrapper);
            }
        }
        catch (Throwable e) {
            LOG.warn("Unexpected error in 'executionSkipped'");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }


    private void testFinished(String testName, TestResult testResult, JUnit5TestDescriptorWrapper testDescriptorWrapper){
        LOG.info("Test '{}' has finished with result:'{}', hashCode:'{}'", testName, testResult.name(), getHashCode(testDescriptorWrapper));

        ensureInitialized();
        long currentTestEndTime = System.currentTimeMillis();
        // Duration is measured against the start time of the latest started test.
        long duration = currentTestEndTime - currentTestStartTime;

        VelraDex.notifyTestEnd(executionId, testName, duration, testResult);

        testEnd++;
        logCounters();
    }

    private void testClassFinished(String testName, JUnit5TestExecutionResultWrapper testExecutionResultWrapper, JUnit5TestDescriptorWrapper testDescriptorWrapper){
        // A class finish that isFailed does not flag sends nothing, because its tests were
        // reported one by one; a failed class expands into SKIPPED reports for its methods.
        if(testExecutionResultWrapper.isFailed()){
            LOG.info("Test class '{}' failed with result:'{}', hashCode:'{}'", testName, testExecutionResultWrapper.getStatus(), getHashCode(testDescriptorWrapper));
            reportTestClassFailure(testDescriptorWrapper);
        }

    }


    /**
     * Each name from getContainedTestMethods gets a start and an immediate SKIPPED end with
     * duration -1, so methods of a failed or skipped class still appear in the execution. An empty
     * list sends nothing.
     */
    private void reportTestClassFailure(JUnit5TestDescriptorWrapper testDescriptorWrapper) {
        ensureInitialized();

        String testClassName = testDescriptorWrapper.getTestClass();
        List<String> testMethodNames = testDescriptorWrapper.getContainedTestMethods();

        LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClassName, testMethodNames);
        for (String testFullName : testMethodNames) {
            VelraDex.notifyTestStart(executionId, testFullName);
            VelraDex.notifyTestEnd(executionId, testFullName, -1, TestResult.SKIPPED);
        }

    }

    /**
     * Reports one skipped entry under the descriptor's execution name, as a start and then a
     * SKIPPED end with duration -1.
     */
    private void reportTestIgnored(JUnit5TestDescriptorWrapper descriptionWrapper) {
        ensureInitialized();

        String testName = descriptionWrapper.getExecutionName();

        LOG.info("Test '{}' have been skipped; description: '{}'", testName, getHashCode(descriptionWrapper.getTestDescriptor()));
        VelraDex.notifyTestStart(executionId, testName);
        VelraDex.notifyTestEnd(executionId, testName, -1, TestResult.SKIPPED);
    }

    private void init() {
        this.executionId = VelraDex.notifyExecutionStart();
        logCounters();
        LOG.info("Initialized with executionId:'{}'", this.executionId);
    }

    private void logCounters() {
        LOG.info("TestStart: {}, TestEnd: {}", testStart, testEnd);
    }

    /**
     * Synchronized so that concurrent first events cannot both call init and open two executions.
     */
    private synchronized void ensureInitialized() {
        if (this.executionId == null) {
            init();
        }
    }

    /**
     * Null yields "0" because its identity hash is 0; otherwise the identity hash and hashCode are
     * joined with '|'.
     */
    private String getHashCode(Object object)
    {
        int x = System.identityHashCode(object);
        String s = Integer.toString(x);
        if (object != null)
        {
            s += "|" + object.hashCode();
        }
        return s;
    }


    /**
     * The JVM initializes INSTANCE exactly once, on the first getInstance call.
     */
    private static class SingletonHolder {
        final static JUnit5WeavingHelper INSTANCE = new JUnit5WeavingHelper();

        static JUnit5WeavingHelper getInstance() { return INSTANCE; }
    }


}
