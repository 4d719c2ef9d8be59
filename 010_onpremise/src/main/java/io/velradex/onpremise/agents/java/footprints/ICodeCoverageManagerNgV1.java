package io.velradex.onpremise.agents.java.footprints;

import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.SpanDetails;

import java.util.List;

/**
 * A code coverage manager that keeps its hits in contexts (init, anonymous, test, per thread) and
 * hands each closed context over as a raw footprints request.
 */
public interface ICodeCoverageManagerNgV1 extends ICodeCoverageManager {

    /**
     * Returns the hits of the context being closed and starts a test context for the new execution
     * and test.
     */
    RawFootprintsRequest getRawFootprintsRequestAndResetToTestContext(String newExecutionId, String newTestName);

    RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(String newExecutionId);

    RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext();

    boolean startThreadContext(TestId testId, SpanDetails spanDetails);

    boolean closeThreadContext(TestId testId, SpanDetails spanDetails);

    /**
     * Hands over and removes the thread context of one test. The next method does the same for all
     * tests.
     */
    RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId);

    List<RawFootprintsRequest> getAllThreadRawFootprintsRequestAndCleanMap();
}
