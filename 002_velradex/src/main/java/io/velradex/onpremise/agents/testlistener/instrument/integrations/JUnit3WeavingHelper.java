/*
 * Reports JUnit 3 test callbacks to VelraDex. startTest records a start time and sends a start
 * notice, addError and addFailure mark the running test as failed, and endTest sends the duration
 * with a passed or failed result. Every entry point first makes sure an execution id exists, and
 * asks VelraDex for one on first use. The pass flag and the start time are single fields on the
 * one shared instance, so each start is expected to be followed by its own end before the next
 * start. A test name is the class name joined to TestCase.getName, which is read by reflection.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.main.PreMain;
import io.velradex.onpremise.agents.testlistener.rest.api.VelraDex;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

import junit.framework.Test;

/**
 * 
 * Handles JUnit 3 tests.
 *
 */
public class JUnit3WeavingHelper {

  private static Logger LOG = LogFactory.getLogger(JUnit3WeavingHelper.class);
  /**
   * Null until the first callback that passes the null check. It is set once by init and then sent
   * with every start and end notice.
   */
  private volatile String executionId;
  /**
   * Set by startTest and read by endTest to work out the duration.
   */
  private long currentTestStartTime;
  /**
   * startTest resets this to true, addError or addFailure clears it, and endTest reads it to
   * choose PASSED or FAILED.
   */
  private boolean hasTestPassed = true;
  /**
   * Counts the start and end notices sent across all instances. They are used only in log lines.
   */
  private static  int testStart = 0;
  private static  int testEnd = 0;
  
  public static final String INTERNAL_CLASS_NAME = "io/velradex/onpremise/agents/testlistener/instrument/integrations/JUnit3WeavingHelper";
  
  private Class testCaseClass;
  
  private JUnit3WeavingHelper() {}

  public static JUnit3WeavingHelper getInstance() {
    return SingletonHolder.getInstance();
  }

  private static class SingletonHolder {
    static final JUnit3WeavingHelper INSTANCE = new JUnit3WeavingHelper();

    static JUnit3WeavingHelper getInstance() {
      return INSTANCE;
    }
  }

  public void startTest(Test test) {
    if (test == null) {
      LOG.info("JUnit3WeavingHelper.startTest - Ignoring the current test since it is 'null'");
      return;
    }
    ensureInitialized();
    // Clears any failure left over from the previous test, so each test begins as passed.
    resetFailedState();
    currentTestStartTime = System.currentTimeMillis();
    String testName = getTestMethodName(test);
    LOG.info("Test '{}' is starting. Notifying VelraDex.", testName);
    VelraDex.notifyTestStart(executionId, testName);
    ++testStart;
    logCounters();
  }
  
  public void addError(Test test, Throwable t) {
    if (test == null) {
      LOG.info("JUnit3WeavingHelper.addError - Ignoring the current test since it is 'null'");
      return;
    }
    ensureInitialized();
    String testName = getTestMethodName(test);
    LOG.error("Test '{}' has failed due to an error. Error: {}", testName, t);
    markTestStateAsFailed();
  }

  public void addFailure(Test test, Error e) {
    if (test == null) {
      LOG.info("JUnit3WeavingHelper.addFailure - Ignoring the current test since it is 'null'");
      return;
    }
    ensureInitialized();
    String testName = getTestMethodName(test);
    LOG.info("Test '{}' has failed due to a failure.", testName);
    markTestStateAsFailed();
  }

  public void endTest(Test test) {
    if (test == null) {
      LOG.info("JUnit3WeavingHelper.endTest - Ignoring the current test since it is 'null'");
      return;
    }
    ensureInitialized();
    long currentTestEndTime = System.currentTimeMillis();
    // Measured from the time stored by the latest startTest. For example, a start at 1000 ms and
    // an end at 1250 ms give 250.
    long duration = currentTestEndTime - currentTestStartTime;
    String testName = getTestMethodName(test);
    
    LOG.info("Test '{}' has finished. hasTestPassed: '{}'", testName, hasTestPassed);
    // Notify about the test duration. this is true for failed or passed tests
    
    TestResult result = hasTestPassed ? TestResult.PASSED : TestResult.FAILED;
    VelraDex.notifyTestEnd(executionId, testName, duration, result);
    ++testEnd;
    logCounters();
  }

  /**
   * Synchronized so that callbacks arriving together on the first call do not each request an
   * execution id. Because executionId is volatile, other threads see the value that init sets.
   */
  private synchronized void ensureInitialized() {
    if (executionId == null) {
      init();
    }
  }

  private void init() {
    LOG.info("Initializing...");
    executionId = VelraDex.notifyExecutionStart();
    logCounters();
    LOG.info("Done Initializing. executionId: '{}'", executionId);
  }

  // If this method is called then the test has failed. If it isn't then it has passed.
  private void markTestStateAsFailed() {
    hasTestPassed = false;
  }

  private void resetFailedState() {
    hasTestPassed = true;
  }

  private void logCounters() {
    LOG.info("TestStart: {}, TestEnd: {}", testStart,testEnd);
  }
  
  /**
   * Builds "className.methodName", for example "pkg.MyTest.testLogin". If the name lookup fails,
   * the method part is empty and the result is "pkg.MyTest.".
   */
  private String getTestMethodName(Test test) {
      if (test == null) {
          return "<test was null>";
      }
      Class testClass = test.getClass();
      if (testClass == null) {
          return "<test class was null>";
      }
      String className = testClass.getName();
      String methodName = tryGetTestMethodName(test);
      String fullName = className + "." + methodName;
      return fullName;
  }

  /**
   * Loads the TestCase class once and keeps it, then calls getName on the test by reflection. Any
   * exception is logged, stored in ErrorsManager, and leaves the empty string as the result.
   */
  private String tryGetTestMethodName(Test test) { 
      String testName = "";
      try {
          if (testCaseClass == null) {
              // TestCase is loaded through PreMain.getClass
              testCaseClass = PreMain.getClass("junit.framework.TestCase");
          }
          testName = testCaseClass.getMethod("getName").invoke(test).toString();
      } catch (Exception e) {
          LOG.error("Failed to retrieve test name. Error:", e);
          ErrorsManager.getInstance().setLastErrorAsString(e);
      } 
      return testName;
  }
  
  
}
