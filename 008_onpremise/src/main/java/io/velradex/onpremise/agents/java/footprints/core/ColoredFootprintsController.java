/*
 * Attributes coverage hits to individual tests, driven by test-id changes that the shared
 * TestIdTracker reports through testIdChanged. When a test ends, its hits are moved to the buffer
 * under that test's name. When the initial test ends, its hits are either dropped or collected,
 * and execution tracking is started. Ending collection (on shutdown, when no execution is found,
 * or on request) sends the current test's pending hits and then clears the tracker's execution.
 * The current execution is always read from the tracker, not stored here.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

public class ColoredFootprintsController<T extends ConfigurationData> extends FootprintsController<T> implements TestIdListener {
	
	private static Logger LOG = LogFactory.getLogger(ColoredFootprintsController.class);

	private TestIdTracker testIdTracker;

	public ColoredFootprintsController(CodeCoverageManager codeCoverageManager, ConfigurationData configuration, TestIdTracker testIdTracker) {
		super(codeCoverageManager, configuration);
		this.testIdTracker = testIdTracker;
		// Once registered, each id change made through setCurrentTest or setCurrentTestId calls
		// back into testIdChanged while the tracker's lock is held.
		this.testIdTracker.addTestIdListener(this);
	}

	protected ColoredFootprintsController(CodeCoverageManager codeCoverageManager, ConfigurationData configuration, FootprintsBuffer footprintsBuffer, TestIdTracker testIdTracker) {
		super(codeCoverageManager, configuration, footprintsBuffer);
		this.testIdTracker = testIdTracker;
		this.testIdTracker.addTestIdListener(this);
	}

	@Override
	public void start() {
		// Execution tracking starts only in handleInitTestEnd, once the initial test is over, not
		// here.
		LOG.info("Started ");
	}

	@Override
	protected void onShutdown() {
		handleEndOfFootprintsCollection(true);
		LOG.info("Shutted down");
	}

	@Override
	public void testIdChanged(String oldTestId, String newTestId) {
		LOG.info("test id changed - old:'{}', new:'{}'", oldTestId, newTestId);
		// The old id is parsed because a change marks the end of the old test, and its hits belong
		// to that test.
		TestId testIdObject = TestId.parseToTestId(oldTestId);
		if (testIdTracker.isInitTest(testIdObject.getTestName())) {
			handleInitTestEnd(testIdObject.getTestName());
		} else{ // The old test ended, starting a new one.
			handlePrevTestEnd(testIdObject.getTestName());
		}
	}

	@Override
	public void onExecutionFound(ExecutionData executionData) {

	}

	@Override
	public void onExecutionNotFound() {
		LOG.info("Execution was not found, stop collect footprints...");
		handleEndOfFootprintsCollection(false);
	}

	@Override
	public void endFootprintsCollection() {
		handleEndOfFootprintsCollection(false);
	}

	protected void handleInitTestEnd(String testName) {
		LOG.info("Handling end of initial test:'{}'", testName);
		if (shouldDropInitFootprints()) {
			LOG.info("Initial footprints will be dropped according to configuration");
			clearHits();
		} else {
			LOG.info("Collecting initial footprints...");
			collectTestFootprints(testName);
		}
		setInitFootprintsDone();
		// Starting the tracker here means no execution lookups run while initial hits are still
		// being gathered.
		getExecutionTracker().start();
	}

	protected void handlePrevTestEnd(String testName) {
		if (StringUtils.isNullOrEmpty(testName)) {
			clearHits(); // no test to attribute the hits to
		} else {
			collectTestFootprints(testName);
		}
	}

	protected void collectTestFootprints(String currentTestId) {
		moveHitsToBuffer(currentTestId, getCurrentExecution(), isInitFootprints(), FootprintsBuffer.Handling.collect);
	}

	protected void collectAndSendTestFootprints(String currentTestId, boolean isShutdown) {
		moveHitsToBuffer(currentTestId, getCurrentExecution(), isInitFootprints(), isShutdown ? FootprintsBuffer.Handling.shutdown : FootprintsBuffer.Handling.collectAndSend);
	}

	private void handleEndOfFootprintsCollection(boolean isShutdown) {
		String currentTestName = testIdTracker.getCurrentTestName();
		// This guard needs both a test name and an execution. After resetExecution,
		// getCurrentExecution returns null.
		if (currentTestName != null && hasCurrentExecution()) { // Send the pending footprints of the current test
			collectAndSendTestFootprints(currentTestName, isShutdown);
		}
		testIdTracker.resetExecution();
	}
	
	@Override
	ExecutionDescriptor getCurrentExecution() {
		return testIdTracker.getExecution();
	}

}
