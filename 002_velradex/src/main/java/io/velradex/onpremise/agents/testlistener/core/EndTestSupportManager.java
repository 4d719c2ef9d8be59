/*
 * Polls a test-state service on a repeating watchdog to find tests that have ended and clears them
 * from the shared state tracker. On each tick it first asks whether the configured lab has an
 * active execution and passes the answer to every non-null registered listener. It then either
 * checks every test identifier mapped to a thread, when per-thread coverage is on, or only the
 * single current identifier. A test is cleared only when the first status in the service response
 * is "ended" and the tracker still holds that same identifier, so a test that replaced it in the
 * meantime is kept. Nothing runs until start is called, and start does nothing when the manager
 * was built disabled.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.service.proxy.teststate.TestStateTrackerProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.teststate.TestStatus;
import io.velradex.onpremise.agents.testlistener.service.proxy.teststate.TestsStatusesResponse;
import io.velradex.onpremise.agents.testlistener.utils.TestExecutionData;
import io.velradex.onpremise.agents.testlistener.utils.TestStateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EndTestSupportManager implements TestColorListener {
	
	/**
	 * Captured once at construction; each tick reads the per-thread flag and the lab id from it,
	 * so a new configuration object is not seen here.
	 */
	private ConfigurationData configuration;
	private final Watchdog checkForTestEndWatchdog;
	private final StateTracker  stateTracker;
	/**
	 * Fixed at construction; when false, start returns early, so no listener, handler or watchdog
	 * is registered and no polling happens.
	 */
	private boolean enabled;
	/**
	 * The constructor adds exactly one listener; a null entry is tolerated because
	 * notifyActiveExecution skips nulls.
	 */
	private List<ActiveExecutionListener> activeExecutionListeners = new ArrayList<>();
	private TestStateTrackerProxy testStateTrackerProxy;
	
    /**
     * Compared with equals, so the service status must match this text exactly, including case.
     */
    private static final String TEST_ENDED = "ended";

	public EndTestSupportManager(
			Watchdog checkForTestEndWatchdog, 
			StateTracker  stateTracker,
			ConfigurationData configuration,
			boolean enabled,
            ActiveExecutionListener activeExecutionListener,
            TestStateTrackerProxy testStateTrackerProxy) {
		
		this.configuration = configuration;
		this.checkForTestEndWatchdog = checkForTestEndWatchdog;
		this.stateTracker = stateTracker;
		this.enabled = enabled;
        activeExecutionListeners.add(activeExecutionListener);
        this.testStateTrackerProxy = testStateTrackerProxy;
	}
	
	public void start() {
		if (!enabled) {
			return;
		}

		// Runs once right away so listeners get an active-execution answer without waiting a full
		// watchdog interval.
		checkIfHasActiveExecution();

		// Registering with the tracker first lets identifier changes reset the watchdog as soon as
		// polling begins.
		stateTracker.addTestColorListener(this);
		checkForTestEndWatchdog.addOnDoWorkHandler(checkForTestEnd);
		checkForTestEndWatchdog.start();
	}
	
	/**
	 * Work done on every watchdog tick; it is only registered by start, so it never runs on a
	 * disabled manager.
	 */
	private Procedure checkForTestEnd = new Procedure() {
		
		@Override
		public void execute() {

			checkIfHasActiveExecution();

            // The flag is read on every tick, and it picks which store the tracker is checked in:
            // the thread map or the single current identifier.
            if (configuration.getFeaturesData().isEnablePerThreadCoverage()) {
		        checkIfAllKnownTestsEnded();
            } else {
                checkIfCurrentTestEnded();
            }

		}
	};

    private void checkIfAllKnownTestsEnded() {
        // Each entry pairs a test identifier with the thread running it; entries with a null key
        // are skipped below.
        Map<String, Long> tests = stateTracker.getTestIdentifierToThreadId();
        for (Map.Entry<String, Long> keyValue: tests.entrySet()) {
            String testIdentifier = keyValue.getKey();
            if (testIdentifier == null) {
                continue;
            }

            long threadId = keyValue.getValue();

            // The identifier is split into execution and test name, which is what the status
            // request is built from.
            TestExecutionData testExecutionData = TestStateHelper.splitTestIdToExecutionAndTestName(testIdentifier);
            // A null response gives no decision here, as in checkIfCurrentTestEnded.
            TestsStatusesResponse testsStatusesResponse =  testStateTrackerProxy.sendGetTestStatusRequest(testExecutionData);

            String testStatus = null;
            if (testsStatusesResponse != null) {
                testStatus = tryParseTestStatus(testsStatusesResponse);
            }

            if (testStatus == null) {
                continue;
            }

            // A status such as "running" leaves the entry in place, so it is asked about again on
            // the next tick.
            if (!TEST_ENDED.equals(testStatus)) {
                continue;
            }

            // maybe, another thread has taken over the current test identifier
            String currentIdentifier = stateTracker.getTestIdentifierByThreadId(threadId);
            // The tracker is read again after the remote call: if that thread moved to a new test
            // meanwhile, the identifiers differ and the new test is not removed.
            if (!testIdentifier.equals(currentIdentifier)) {
                continue;
            }

            stateTracker.removeTestIdentifierByThreadId(threadId);
        }
    }

	private void checkIfCurrentTestEnded() {
        // Null means no test is current, so no request is sent on this tick.
        String testIdentifier = stateTracker.getCurrentTestIdentifier();
        if (testIdentifier == null) {
            return;
        }

        TestExecutionData testExecutionData = TestStateHelper.splitTestIdToExecutionAndTestName(testIdentifier);
        TestsStatusesResponse testsStatusesResponse =  testStateTrackerProxy.sendGetTestStatusRequest(testExecutionData);

        String testStatus = null;
        if (testsStatusesResponse != null) {
            testStatus = tryParseTestStatus(testsStatusesResponse);
        }

        if (testStatus == null) {
            return;
        }

        if (!TEST_ENDED.equals(testStatus)) {
            return;
        }

        // maybe, another thread has taken over the current test identifier
        String currentIdentifier = stateTracker.getCurrentTestIdentifier();
        // Same recheck as the per-thread path: the remote call may have taken time, so the
        // identifier is cleared only if it has not changed since it was read.
        if (!testIdentifier.equals(currentIdentifier)) {
            return;
        }

        // Clearing the identifier leaves the tracker with no current test until a new one is set.
        stateTracker.setCurrentTestIdentifier(null);
    }
    private void checkIfHasActiveExecution() {
        // Runs at start and on every tick, so listeners receive a fresh answer each interval.
        boolean hasActiveExecution = testStateTrackerProxy.hasActiveExecution(configuration.getLabId());
        notifyActiveExecution(hasActiveExecution);
    }

    private void notifyActiveExecution(boolean hasActiveExecution) {
        for (ActiveExecutionListener listener : activeExecutionListeners) {
            if (listener != null) {
                listener.onExecutionResponse(hasActiveExecution);
            }
        }
    }

    /**
     * Only the first entry of the response is looked at; a null or empty list yields null, which
     * callers treat as no decision.
     */
    private String tryParseTestStatus(TestsStatusesResponse testsStatusesResponse) {
        List<TestStatus> tests = testsStatusesResponse.getTests();
        if (tests != null && tests.size() > 0) {
            return tests.get(0).getStatus();
        }
        return null;
    }


    /**
     * Both values are unused; any change of test identifier resets the end-check watchdog.
     */
    @Override
    public void testIdentifierChanged(String oldColor, String newColor) {
        checkForTestEndWatchdog.reset();
    }

    @Override
    public void threadRemoved(long threadId) {
	    // nothing to do here
    }

}
