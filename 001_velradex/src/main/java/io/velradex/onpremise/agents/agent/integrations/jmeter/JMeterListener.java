/*
 * Connects JMeter runs to the VelraDex API through static entry points. A shared executionId is
 * opened lazily on the first call that needs it and is reset to null when the execution ends.
 * runningTests maps each thread-group name to its context, and every access to the map happens
 * inside synchronized(runningTests). A test start registers a context once per name, and a failing
 * sample sets that context's flag. notifyExecutionEnded reports each context with its duration and
 * result, then ends the execution and sends. The Object overloads read names and results by
 * reflection.
 */
package io.velradex.onpremise.agents.agent.integrations.jmeter;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.api.VelraDex;
import io.velradex.onpremise.agents.java.agent.core.api.TestResult;

import java.util.HashMap;

public class JMeterListener {
    
    /**
     * Null means no execution is open. The field is volatile so that the reset in
     * notifyExecutionEnded is visible to other threads.
     */
    private static volatile String executionId  = null;
    /**
     * Keyed by thread-group name, the same key that samples report through getThreadGroup.
     */
    static private HashMap<String, JMeterTestContext> runningTests =
        new HashMap<String, JMeterTestContext>();

    static ILogger log = LogFactory.INSTANCE.getLogger("JMeterListener");

    /**
     * Uses the JVM's slash-separated internal class name form, not the dotted Java form.
     */
    public static final String JMeterListenerClassName = "io/velradex/onpremise/agents/agent/integrations/jmeter/JMeterListener";

    /**
     * Opens an execution on first use, so the first test-start or sample call after an end opens a
     * new one.
     */
    private static void ensureInitialized() {
        if (executionId == null) {
            init();
        }        
    }

    private static void init() {
        log.info("Initializing...");
        executionId = VelraDex.createTestSuiteId();
        VelraDex.notifyExecutionStart(executionId, "JMeter");
        log.info("Done Initializing. executionId: '{}'", executionId);
    }

    public static void notifyExecutionStarted() {
        try {
            ensureInitialized();
        } catch (Exception e) {
            log.error("Exception in ensureInitialized: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public static void notifyExecutionEnded() {
        try {
            // With no open execution there is nothing to report, so a second end call returns
            // without sending.
            if (executionId == null) {
                return;
            }

            // Every context gets this one end timestamp. For example, a test started at 1000 and
            // ended at 4500 reports a duration of 3500.
            long testEnd = System.currentTimeMillis();
                
            synchronized (runningTests) {
                for (String key : runningTests.keySet()) {
                    JMeterTestContext td = runningTests.get(key);
                    td.endTime = testEnd;

                    long duration = td.endTime - td.startTime;
                    VelraDex.notifyTestEnd(td.executionId, td.name, duration,
                        td.hadFailingSamples ? TestResult.FAILED : TestResult.PASSED);
                }

                // Cleared so the next execution starts with no leftover tests.
                runningTests.clear();
            }
            
            VelraDex.notifyExecutionEnd(executionId);
            // Reset after notifyExecutionEnd so that a later call opens a fresh execution through
            // ensureInitialized.
            executionId = null;
            VelraDex.sendAll();
        } catch (Exception e) {
            log.error("Exception in notifyExecutionEnded: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public static void notifyTestStarted(String testName) {
        synchronized (runningTests) {
            ensureInitialized();
            
            // A repeated start for a name that is already running is ignored, which keeps the
            // first start time and sends only one notifyTestStart.
            JMeterTestContext prevValue = runningTests.get(testName);
            if (prevValue == null) {
                runningTests.put(testName, new JMeterTestContext(testName, executionId));
                VelraDex.notifyTestStart(executionId, testName);
            }
        }
    }

    public static void notifyTestStarted(Object abstractThreadGroup) {
        try {
            // The name is read by reflection, so no JMeter type is needed at compile time. Any
            // exception, including a non-String return, is logged and recorded.
            String testGroupName = (String) abstractThreadGroup.getClass().getMethod("getName")
                .invoke(abstractThreadGroup);

            notifyTestStarted(testGroupName);
        } catch (Exception e) {
            log.error("Failed getting test name from abstractThreadGroup: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    private static void notifyTestSample(String testName, boolean success) {
        // Passing samples change nothing; only failures are recorded.
        if (success) {
            return;
        }
            
        synchronized (runningTests) {
            ensureInitialized();

            if (runningTests.containsKey(testName)) {
                runningTests.get(testName).hadFailingSamples = true;
            } else {
                // A failure for a name with no started context is logged and dropped.
                log.warning("Failing sample received for an unknown test: " + testName);
            }
        }
    }

    // The sample event is accessed reflectively
    public static void notifyTestSample(Object event) {
        try {
            // Reads event.getResult().isSuccessful() and event.getThreadGroup() reflectively. The
            // thread-group name is the key that notifyTestStarted registered.
            Object result = event.getClass().getMethod("getResult").invoke(event);

            Boolean isSuccessful = (Boolean) result.getClass().getMethod("isSuccessful")
                .invoke(result);

            String threadGroup = (String) event.getClass().getMethod("getThreadGroup")
                .invoke(event);

            notifyTestSample(threadGroup, isSuccessful.booleanValue());
        } catch (Exception e) {
            log.error("Failed getting result from test sample: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }
}
