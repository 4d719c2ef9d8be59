package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;

import java.util.ArrayList;

/**
 * Turns coverage contexts into raw footprints requests, and those into buffer requests once the
 * execution is known.
 */
public final class FootprintsRequestUtils {

    public static RawFootprintsRequest createRawFootprintsRequest(CodeCoverageContext context) {
        // finalFootprints is left false here; only convertToFinal sets it.
        return RawFootprintsRequest.builder()
                .executionId(context.getExecutionId())
                .testName(context.getTestName())
                .collectInterval(context.getCollectionInterval())
                .methodsHits(context.getMethodsHits().getHittedMethods())
                .initFootprints(context.isInitFootprints())
                .build();
    }

    public static RawFootprintsRequest convertToFinal(RawFootprintsRequest rawFootprintsRequest) {
        // Null stays null; otherwise this returns a new request with finalFootprints true and
        // leaves the given one unchanged.
        return rawFootprintsRequest == null ? null : rawFootprintsRequest.toBuilder().finalFootprints(true).build();
    }

    /**
     * The hit list must not be null, because copying it into a new ArrayList would throw.
     */
    public static AddFootprintsRequest createAddFootprintsRequest(RawFootprintsRequest rawFootprintsRequest,
                                                                  ExecutionDescriptor execution) {
        // The buffer consumes the hit lists it is given, so the request gets its own copy. Like the
        // other controllers, the request carries the test name; the execution goes beside it.
        AddFootprintsRequest request = new AddFootprintsRequest(rawFootprintsRequest.getCollectInterval(),
                new ArrayList<>(rawFootprintsRequest.getMethodsHits()), new ArrayList<>(), execution,
                rawFootprintsRequest.getTestName(), rawFootprintsRequest.isInitFootprints());
        // The constructor takes no final flag, so it is set afterwards.
        request.setFinalFootprints(rawFootprintsRequest.isFinalFootprints());
        return request;
    }

    private FootprintsRequestUtils() {
    }
}
