package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;

import java.util.ArrayList;

/**
 * Turns coverage contexts into raw footprints requests, and those into buffer requests once the
 * execution is known.
 */
public final class FootprintsRequestUtils {

    public static RawFootprintsRequest createRawFootprintsRequest(CodeCoverageContext context) {
        return RawFootprintsRequest.builder()
                .executionId(context.getExecutionId())
                .testName(context.getTestName())
                .collectInterval(context.getCollectionInterval())
                .methodsHits(context.getMethodsHits().getHittedMethods())
                .initFootprints(context.isInitFootprints())
                .build();
    }

    public static RawFootprintsRequest convertToFinal(RawFootprintsRequest rawFootprintsRequest) {
        return rawFootprintsRequest == null ? null : rawFootprintsRequest.toBuilder().finalFootprints(true).build();
    }

    public static AddFootprintsRequest createAddFootprintsRequest(RawFootprintsRequest rawFootprintsRequest,
                                                                  ExecutionDescriptor execution) {
        AddFootprintsRequest request = new AddFootprintsRequest(rawFootprintsRequest.getCollectInterval(),
                rawFootprintsRequest.getMethodsHits(), new ArrayList<>(), execution,
                TestId.combineExecutionIdAndTestName(rawFootprintsRequest.getExecutionId(), rawFootprintsRequest.getTestName()),
                rawFootprintsRequest.isInitFootprints());
        request.setFinalFootprints(rawFootprintsRequest.isFinalFootprints());
        return request;
    }

    private FootprintsRequestUtils() {
    }
}
