/*
 * Static entry points that instrumented JMeter code calls to report execution and test lifecycle
 * to AgentManager's test execution controller. Each thread group name is treated as one test. A
 * JMeterTestContext for it sits in a shared map guarded by synchronizing on that map, and failing
 * samples mark it. The execution id is obtained lazily on first use. Ending the execution closes
 * every open test with a shared end time, clears the map and resets the id, so a later call starts
 * a fresh execution.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.util.HashMap;

public class JMeterWeavingHelper {

  /**
   * Null means no execution is active. It is volatile so that the null check in ensureInitialized
   * sees writes made by other threads.
   */
  private static volatile String executionId;
  /**
   * Keyed by thread group name; every read and write happens inside synchronized(runningTests).
   */
  private static HashMap<String, JMeterTestContext> runningTests = new HashMap<>();

  private static Logger LOG = LogFactory.getLogger(JMeterWeavingHelper.class);

  /**
   * This is the slash-separated JVM internal name. Together with each NAME/DESC pair below, it
   * identifies a static method for woven bytecode to call.
   */
  public static final String CLASS_NAME = Type.getInternalName(JMeterWeavingHelper.class);

  public static final String NOTIFY_EXECUTION_STARTED = "notifyExecutionStarted";
  public static final String NOTIFY_EXECUTION_ENDED = "notifyExecutionEnded";
  /**
   * "()V" is the descriptor of a method that takes no arguments and returns void.
   */
  public final static String NOTIFY_EXEC_START_END_DESC = "()V";

  public static final String NOTIFY_TEST_STARTED = "notifyTestStarted";
  /**
   * "(Ljava/lang/Object;)V" is the descriptor of a method that takes one Object and returns void.
   */
  public static final String NOTIFY_TEST_STARTED_DESC = "(Ljava/lang/Object;)V";

  public static final String NOTIFY_TEST_SAMPLE = "notifyTestSample";
  public static final String NOTIFY_TEST_SAMPLE_DESC = "(Ljava/lang/Object;)V";

  /**
   * The first caller that finds no execution id asks the controller to start an execution, and
   * that id is reused until notifyExecutionEnded clears it.
   */
  private static void ensureInitialized() {
    if (executionId == null) {
      init();
    }
  }

  private static void init() {
    executionId = AgentManager.getTestExecutionController().handleExecutionStart();
    LOG.info("Initialized with executionId:'{}'", executionId);
  }

  public static void notifyExecutionStarted() {
    try {
      ensureInitialized();
    } catch (Exception e) {
      LOG.error("Exception in ensureInitialized: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
  }

  public static void notifyExecutionEnded() {
    try {
      if (executionId == null) return;
      // Every open test shares this single end time. For example, a context with startTime 1000
      // ended at 4500 reports a duration of 3500.
      long testEnd = System.currentTimeMillis();
      synchronized ( runningTests ) {
        for (String key: runningTests.keySet()) {
          JMeterTestContext td = runningTests.get(key);
          td.endTime = testEnd;
          long duration = td.endTime - td.startTime;
          // A test reports FAILED if any sample for its thread group failed; otherwise it reports
          // PASSED.
          AgentManager.getTestExecutionController().handleTestEnd(td.executionId, td.name, duration,td.hadFailingSamples ? TestResult.FAILED : TestResult.PASSED);
        }
        runningTests.clear();
      }
      // The id is cleared only after all open tests have been reported, so the next notification
      // starts a new execution.
      executionId = null;
      AgentManager.getInstance().endExecution();
    } catch (Exception e) {
      LOG.error("Exception in notifyExecutionEnded: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
  }

  /**
   * Only the first start for a given name creates a context and reports handleTestStart; later
   * starts with the same name are ignored.
   */
  public static void notifyTestStarted(String testName) {
    synchronized ( runningTests ) {
      ensureInitialized();
      JMeterTestContext prevValue = runningTests.get(testName);
      if (prevValue == null) {
        runningTests.put(testName, new JMeterTestContext(testName, executionId));
        AgentManager.getTestExecutionController().handleTestStart(executionId, testName, TestFramework.JMeter);
      }
    }
  }

  // Get the test name and forward to notifyTestStarted
  public static void notifyTestStarted(Object abstractThreadGroup) {
    try {
      // The thread group name is read reflectively through its public getName method. Any failure
      // is logged and stored in ErrorsManager rather than thrown to the caller.
      String testGroupName = (String) abstractThreadGroup.getClass().getMethod("getName").invoke(abstractThreadGroup);
      notifyTestStarted(testGroupName);
    } catch (Exception  e ) {
      LOG.error("Failed getting test name from abstractThreadGroup: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
  }

  // Get the result from sample and forward to our version of notifyTestSample
  public static void notifyTestSample(Object event) {
    try {
      // getResult, isSuccessful and getThreadGroup are all called reflectively on the sample event
      // and its result.
      Object result = event.getClass().getMethod("getResult").invoke(event);
      Boolean isSuccessful = (Boolean) result.getClass().getMethod("isSuccessful").invoke(result);
      String threadGroup = (String) event.getClass().getMethod("getThreadGroup").invoke(event);
      notifyTestSample(threadGroup, isSuccessful.booleanValue());
    } catch (Exception e) {
      LOG.error("Failed getting result from test sample: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
  }

  private static void notifyTestSample(String testName, boolean success) {
    // Passing samples change nothing; only failures are recorded.
    if (success) return;
    synchronized (runningTests ) {
      ensureInitialized();
      if (runningTests.containsKey(testName)) {
        runningTests.get(testName).hadFailingSamples = true;
      } else {
        // A failing sample for a name with no context is logged and otherwise dropped.
        LOG.warn("Failing sample received for an unknown test: " + testName);
      }
    }
  }
}
