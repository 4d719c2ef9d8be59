/*
 * Turns JMeter execution, thread group and sample callbacks into VelraDex test notices, treating
 * each thread group name as one test. All state is static: an execution id obtained on first use,
 * and a map from test name to its context that is guarded by locking on the map. A test is started
 * once per name, marked failed by any failing sample, and closed with its duration and result when
 * the execution ends. After that the id is cleared and the queued notices are sent. The name and
 * descriptor constants let woven code call the public entry points.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.rest.api.VelraDex;
import io.velradex.onpremise.agents.testlistener.rest.api.TestResult;

import java.util.HashMap;

public class JMeterWeavingHelper {

  /**
   * Null means no execution is running. notifyExecutionEnded sets it back to null, so the next
   * callback starts a new execution.
   */
  private static volatile String executionId = null;
  /**
   * Keyed by thread group name. An entry lives from the first start notice for that name until the
   * execution ends.
   */
  private static HashMap<String, JMeterTestContext> runningTests = new HashMap<>();
  private static Logger LOG = LogFactory.getLogger(JMeterWeavingHelper.class);

  public static final String CLASS_NAME = ClassNameConverter.getClassBinaryName(JMeterWeavingHelper.class);
  public static final String NOTIFY_EXECUTION_STARTED = "notifyExecutionStarted";
  public static final String NOTIFY_EXECUTION_ENDED = "notifyExecutionEnded";
  /**
   * JVM method descriptor for a method with no parameters that returns void. The Object
   * descriptors below match the one-argument entry points.
   */
  public static final String NOTIFY_EXEC_START_END_DESC = "()V";
  public static final String NOTIFY_TEST_STARTED = "notifyTestStarted";
  public static final String NOTIFY_TEST_STARTED_DESC= "(Ljava/lang/Object;)V";
  public static final String NOTIFY_TEST_SAMPLE = "notifyTestSample";
  public static final String NOTIFY_TEST_SAMPLE_DESC= "(Ljava/lang/Object;)V";

  private static void ensureInitialized() {
    if (executionId == null) {
      init();
    }
  }

  private static void init() {
    executionId = VelraDex.notifyExecutionStart();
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
      if (executionId == null) {
        return;
      }
      // All open tests share one end time. For example, a test started at 5000 with the execution
      // ending at 9000 reports 4000.
      long testEnd = System.currentTimeMillis();

      synchronized (runningTests) {
        for (String key : runningTests.keySet()) {
          JMeterTestContext td = runningTests.get(key);
          td.endTime = testEnd;
          long duration = (td.endTime - td.startTime);
          VelraDex.notifyTestEnd(td.executionId, td.name, duration, 
                  td.hadFailingSamples ? TestResult.FAILED : TestResult.PASSED);
        }
        // Clearing the map lets a later execution start the same names again.
        runningTests.clear();
      }
      executionId = null;
      VelraDex.sendAll();
    } catch (Exception e) {
      LOG.error("Exception in notifyExecutionEnded: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
  }

  public static void notifyTestStarted(String testName) {
    synchronized (runningTests) {
      ensureInitialized();  
      // A repeated start for a name that is already running is ignored, so many threads of one
      // group give a single start notice.
      JMeterTestContext prevValue = runningTests.get(testName);
      if (prevValue == null) {
        runningTests.put(testName, new JMeterTestContext(testName, executionId));
        VelraDex.notifyTestStart(executionId, testName);
      }
    }
  }

  public static void notifyTestStarted(Object abstractThreadGroup) {
    try {
      // The thread group's getName value becomes the test name, and it is the same key that
      // samples are matched against.
      String testGroupName = (String)abstractThreadGroup.getClass().getMethod("getName").invoke(abstractThreadGroup);
      notifyTestStarted(testGroupName);
    } catch (Exception e) {
      LOG.error("Failed getting test name from abstractThreadGroup: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
  }

  // Reads the JMeter sample event and its result through reflection
  public static void notifyTestSample(Object event) {
    // A sample's failure is charged to the test named by its thread group. Exceptions are logged
    // and recorded and are never thrown back to the caller.
    try {
      Object result = event.getClass().getMethod("getResult").invoke(event);
      Boolean isSuccessful = (Boolean)result.getClass().getMethod("isSuccessful").invoke(result);
      
      String threadGroup = (String)event.getClass().getMethod("getThreadGroup").invoke(event);
      notifyTestSample (threadGroup, isSuccessful.booleanValue());
      
    } catch (Exception e) {
      LOG.error("Failed getting result from test sample: {}", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }    
  }

  // Marks the test as failed when a failing sample arrives for it.
  private static void notifyTestSample(String testName, boolean success) {
    // Passing samples change nothing, so a test stays passed unless a failing sample arrives.
    if (success) {
      return;
    }
    synchronized (runningTests) {
      ensureInitialized();
      // A failing sample for a group that has no start entry is only logged and does not create a
      // test.
      if (runningTests.containsKey(testName)) {
        runningTests.get(testName).hadFailingSamples = true;
      } else {
        LOG.warn("Failing sample received for an unknown test: " + testName);
      }
    }
  }

}
