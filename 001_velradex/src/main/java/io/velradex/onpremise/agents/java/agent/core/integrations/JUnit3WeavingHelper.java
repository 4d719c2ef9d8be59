/*
 * Each startTest resets the pass flag, records the start time and reports the start. addError and
 * addFailure only set the flag to failed. endTest then reports the time since the last startTest,
 * and PASSED or FAILED. Both the start time and the flag are single fields on the shared instance.
 * So the calls for one test are expected in order: startTest, then any addError or addFailure,
 * then endTest.
 */
package io.velradex.onpremise.agents.java.agent.core.integrations;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.PreMain;
import io.velradex.onpremise.agents.java.agent.core.api.VelraDex;
import io.velradex.onpremise.agents.java.agent.core.api.TestResult;

import junit.framework.Test;

/**
 * Turns JUnit 3 listener callbacks into VelraDex notifications; one shared instance opens a
 * single execution lazily on the first non-null callback.
 */
public class JUnit3WeavingHelper {

    /**
     * Stays null until the first initialization. It is volatile because it is read outside the
     * synchronized ensureInitialized.
     */
    private volatile String executionId;
    private ILogger log;
    /**
     * Set by startTest and read by endTest to compute the duration.
     */
    private long currentTestStartTime;
    /**
     * Set back to true by each startTest. It turns false after any error or failure, until the
     * next startTest.
     */
    private boolean hasTestPassed = true;

    /**
     * These process-wide counts are written only to the log, through logCounters.
     */
    private static int testStart = 0;
    private static int testEnd = 0;
    private static int execStart = 0;
    private static int execEnd = 0;

    /**
     * This class's name in JVM internal form, with slashes in place of dots.
     */
    public static final String INTERNAL_CLASS_NAME = "io/velradex/onpremise/agents/java/agent/core/integrations/JUnit3WeavingHelper";

    private JUnit3WeavingHelper(){
        log = LogFactory.INSTANCE.getLogger(JUnit3WeavingHelper.class.getSimpleName());
    }

    /**
     * The JVM creates INSTANCE once, when this call first loads SingletonHolder. Every caller gets
     * that same object.
     */
    public static JUnit3WeavingHelper getInstance(){
        return SingletonHolder.getInstance();
    }

    public void startTest(Test test){
        if (test == null) {
            log.info("JUnit3WeavingHelper.startTest - Ignoring the current test since it is 'null'");
            return;
        }

        // Initialization must come before the notification below, because executionId is null
        // until init runs.
        ensureInitialized();
        // Without this reset, a failure in an earlier test would make this test report FAILED as
        // well.
        resetFailedState();

        currentTestStartTime = System.currentTimeMillis();

        String testName = getTestMethodName(test);
        log.info("Test '{}' is starting. Notifying VelraDex.", testName);
        VelraDex.notifyTestStart(executionId, testName);

        testStart++;
        logCounters();
    }

    /**
     * Nothing is sent to VelraDex here. The failed state is only reported when endTest runs.
     */
    public void addError(Test test, Throwable t){
        if (test == null) {
            log.info("JUnit3WeavingHelper.addError - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();

        String testName = getTestMethodName(test);
        log.error("Test '{}' has failed due to an error. Error: {}", testName, t);

        markTestStateAsFailed();
    }

    public void addFailure(Test test, Error e){
        if (test == null) {
            log.info("JUnit3WeavingHelper.addFailure - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();

        String testName = getTestMethodName(test);
        log.info("Test '{}' has failed due to a failure.", testName);

        markTestStateAsFailed();
    }

    public void endTest(Test test){
        if (test == null) {
            log.info("JUnit3WeavingHelper.endTest - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();

        long currentTestEndTime = System.currentTimeMillis();
        // Example: a start at 1000 ms and an end at 1250 ms give a duration of 250 ms.
        long duration = currentTestEndTime - currentTestStartTime;

        String testName = getTestMethodName(test);
        log.info("Test '{}' has finished. hasTestPassed: '{}'", testName, hasTestPassed);

        TestResult result = hasTestPassed ? TestResult.PASSED : TestResult.FAILED;
        VelraDex.notifyTestEnd(executionId, testName, duration, result);
        
        testEnd++;
        logCounters();
    }

    /**
     * Synchronized, so two first callbacks arriving at once open only one execution and one
     * executionId.
     */
    private synchronized void ensureInitialized() {
        if (executionId == null) {
            init();
        }
    }

    /**
     * Creates the suite id first and only then announces the execution under the label "JUnit".
     */
    private void init(){
        log.info("Initializing...");

        executionId = VelraDex.createTestSuiteId();
        VelraDex.notifyExecutionStart(executionId, "JUnit");

        execStart++;
        logCounters();

        log.info("Done Initializing. executionId: '{}'", executionId);
    }

    private void markTestStateAsFailed(){
        hasTestPassed = false;
    }

    private void resetFailedState(){
        hasTestPassed = true;
    }

    private static class SingletonHolder {
        static final JUnit3WeavingHelper INSTANCE = new JUnit3WeavingHelper();
        static JUnit3WeavingHelper getInstance() {
            return INSTANCE;
        }
    }
    
    private void logCounters() {
        log.info("TestStart: {}, TestEnd: {}, ExecStart:{} ExecEnd: {}", testStart, testEnd, execStart, execEnd);
    }
    
    /**
     * Joins the class name and the TestCase name, for example "com.acme.FooTest.testAdd". If the
     * name lookup fails, the result ends with a bare dot, as in "com.acme.FooTest.".
     */
    private String getTestMethodName(Test test) {
        if (test == null)
            return "<test was null>";

        Class testClass = test.getClass();
        if (testClass == null)
            return "<test class was null>";

        String className = testClass.getName();
        
        String methodName = tryGetTestMethodName(test);
        
        String fullName = className + "." + methodName;
        return fullName;
    }
    
   
    /**
     * Cached after the first lookup through PreMain.getClass.
     */
    private Class testCaseClass;
    
    private String tryGetTestMethodName(Test test) {
        String testName = "";
        try {
        	if (testCaseClass == null) {
        		testCaseClass = PreMain.getClass("junit.framework.TestCase");
        	}
        	
            // getName is found on TestCase and then invoked on the given test. A Test that is not
            // a TestCase makes the invoke throw. That error is logged and recorded, and the name
            // stays empty.
            testName = testCaseClass.getMethod("getName").invoke(test).toString();
        } catch (Exception e) {
            log.error("Failed to retrieve test name. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
        
        return testName;
    }
}
