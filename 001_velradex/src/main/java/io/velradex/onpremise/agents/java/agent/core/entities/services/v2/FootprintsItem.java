package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * One test's footprints in a V2 request, per app, as indices into the request's lists.
 */
@Data
public class FootprintsItem {
    private String executionId;
    private String testName;
    private long localTime;
    /**
     * One entry per app this test reached; starts empty rather than null.
     */
    private List<AppFootprintsIndices> apps = new ArrayList<>();
}
