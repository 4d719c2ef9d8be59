/*
 * Receives callbacks from woven JMeter code and turns thread groups into reported tests. Each
 * thread group name keys a running test context. The test start is reported once per name, failing
 * samples mark the context, and execution end closes every open context with one timestamp. Two
 * pieces of static state are shared: an execution id, obtained from the controller on the first
 * callback that needs it, and the map of running tests, which is only touched while synchronized
 * on itself. The name and descriptor constants let instrumented bytecode call these static
 * methods.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.agent.integrations.jmeter.JMeterTestContext;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import java.util.HashMap;

public class JMeterWeavingHelper {

	/**
	 * Null until a callback fetches an id from the controller, and reset to null when the
	 * execution ends, so the next callback starts a new execution.
	 */
	private static volatile String executionId;

	private static HashMap<String, JMeterTestContext> runningTests = new HashMap<>();

	private static Logger LOG = LogFactory.getLogger(JMeterWeavingHelper.class);

	/**
	 * ASM internal name, with slashes instead of dots, as method-call instructions need.
	 */
	public static final String CLASS_NAME = Type.getInternalName(JMeterWeavingHelper.class);

	public static final String NOTIFY_EXECUTION_STARTED = "notifyExecutionStarted";
	public static final String NOTIFY_EXECUTION_ENDED = "notifyExecutionEnded";
	public static final String NOTIFY_EXEC_START_END_DESC = "()V";


	public static final String NOTIFY_TEST_STARTED = "notifyTestStarted";
	/**
	 * The argument is typed Object, and the helper reads JMeter values through reflection.
	 */
	public static final String NOTIFY_TEST_STARTED_DESC = "(Ljava/lang/Object;)V";

	public static final String NOTIFY_TEST_SAMPLE = "notifyTestSample";
	public static final String NOTIFY_TEST_SAMPLE_DESC = "(Ljava/lang/Object;)V";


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
			// Returns early when no execution has started or when it has already ended.
			if (executionId == null) return;


			// Every open test shares this end time, so a test started at 1000 ms and closed at
			// 4500 ms reports 3500 ms.
			long testEnd = System.currentTimeMillis();
			synchronized(runningTests) {
				for (String key: runningTests.keySet()) {
					JMeterTestContext td = runningTests.get(key);
					td.endTime = testEnd;
					long duration = td.endTime - td.startTime;
					AgentManager.getTestExecutionController().handleTestEnd(td.executionId, td.name, duration,
																		td.hadFailingSamples ? TestResult.FAILED : TestResult.PASSED);
				}
				runningTests.clear();
			}
			// Cleared after the map is emptied, so a later callback goes through ensureInitialized
			// and opens a fresh execution.
			executionId = null;
			AgentManager.getInstance().endExecution();
		} catch (Exception e) {
			LOG.error("Exception in notifyExecutionEnded: {}", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	public static void notifyTestStarted(String testName) {
		synchronized(runningTests) {
			ensureInitialized();
			JMeterTestContext prevValue = runningTests.get(testName);
			// A repeated start for the same name is ignored, so the first start time stands and
			// only one start event is sent.
			if (prevValue == null) {
				runningTests.put(testName, new JMeterTestContext(testName, executionId));
				AgentManager.getTestExecutionController().handleTestStart(executionId, testName, TestFramework.JMeter);
			}
		}
	}

	public static void notifyTestStarted(Object abstractThreadGroup){
		try {
			// The thread group's getName result becomes the test name and the map key.
			String testGroupName = (String) abstractThreadGroup.getClass().getMethod("getName").invoke(abstractThreadGroup);
			notifyTestStarted(testGroupName);
		} catch (Exception e) {
			LOG.error("Failed getting test name from abstractThreadGroup: {}", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	public static void notifyTestSample(Object event) {
		try {
			Object result = event.getClass().getMethod("getResult").invoke(event);
			// A null result or null success flag throws here, and the exception is logged by the
			// catch below.
			Boolean isSuccessful = (Boolean)result.getClass().getMethod("isSuccessful").invoke(result);
			String threadGroup = (String)event.getClass().getMethod("getThreadGroup").invoke(event);

			notifyTestSample(threadGroup, isSuccessful.booleanValue());
		}catch (Exception e) {
			LOG.error("Failed getting result from test sample: {}", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	private static void notifyTestSample(String testName, boolean success) {
		// Only failures change state, so successful samples skip the lock.
		if (success) return;
		synchronized(runningTests) {
			ensureInitialized();
			if (runningTests.containsKey(testName)) {
				JMeterTestContext td = runningTests.get(testName);
				td.hadFailingSamples = true;
			} else {
				// Reached for a thread group that never started, or for one whose execution
				// already ended and whose map entry was cleared.
				LOG.warn("Failing sample received for an unknown test: " + testName);
			}
		}
	}


}
