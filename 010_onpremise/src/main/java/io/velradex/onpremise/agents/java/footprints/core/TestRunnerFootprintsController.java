package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;

import java.util.function.BiConsumer;

/**
 * A FootprintsController that works with execution id and test name.
 * Transfers footprints to the buffer when the test id is changed.
 *
 * @param <T> configuration data type. Should be inherited from {@link ConfigurationData}.
 */
public class TestRunnerFootprintsController<T extends ConfigurationData> extends FootprintsControllerV2<T> {
    private static final Logger LOGGER = LogFactory.getLogger(TestRunnerFootprintsController.class);


    /**  Tracks the current test id */
    private final TestIdTracker testIdTracker;


    public TestRunnerFootprintsController(FootprintsSettings footprintsSettings,
                                          TestIdTracker testIdTracker,
                                          ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
                                          RawFootprintsController rawFootprintsController) {
        super(LOGGER, footprintsSettings, codeCoverageManagerNgV1, rawFootprintsController);
        this.testIdTracker = testIdTracker;
        // The listener is registered in the constructor, so test id changes are handled even
        // before start() is called.
        this.testIdTracker.addTestIdListener(new TestRunnerFootprintsControllerTestIdListener(this::onTestIdChanged));
    }

    /*
      The borders of the tests in the test runner agent are bounded by the TestId.
      The footprint raw data are fetched from the CC Manager and added to the buffer
      when the test id is changed.
     */
    private void onTestIdChanged(String oldTestIdStr, String newTestIdStr) {

        // Changes before the init test is done are dropped without flushing; those hits stay until
        // a later flush takes them.
        if (!testIdTracker.isInitTestDone()) {
            // ignore testId changes that occur before the init test is done
            return;
        }
        // The new test id decides the context that the hits collected so far are reported under
        // when reset.
        TestId newTestId = TestId.parseToTestId(newTestIdStr);

        RawFootprintsRequest rawFootprintsRequest = codeCoverageManagerNgV1.getRawFootprintsRequestAndResetToTestContext(
                newTestId.getExecutionId(), newTestId.getTestName());
        addDataToFootprintsBuffer(rawFootprintsRequest);

        // Thread footprints are flushed under the old test id, the test that just ended, unlike
        // the context reset above, which uses the new one.
        RawFootprintsRequest threadRawFootprintsRequest = codeCoverageManagerNgV1.getThreadRawFootprintsRequestAndCleanMap(TestId.parseToTestId(oldTestIdStr));
        addDataToFootprintsBuffer(threadRawFootprintsRequest);

    }

    /**
     * A FunctionalTestIdListener that delegates test id changes to the given function.
     */
    private static class TestRunnerFootprintsControllerTestIdListener extends TestIdListener.FunctionalTestIdListener {
        public TestRunnerFootprintsControllerTestIdListener(final BiConsumer<String, String> testIdChangedFunc) {
            super(testIdChangedFunc);
        }
    }
}
