package io.velradex.onpremise.agents.java.agent.core.entities.services.v3;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * A method or line in a V3 request; each hit entry is [test index, count].
 */
@Data
public class FootprintsElement {
    private String uniqueId;
    /**
     * The test index is a position in the request's tests list.
     */
    private List<Integer[]> hits = new ArrayList<>();
}
