package io.velradex.onpremise.agents.java.agent.core.entities.services.v3;

import lombok.Data;

/**
 * A test in a V3 request, referred to by its index.
 */
@Data
public class Test {
    /**
     * Its position in the request's tests list is the index used in hit entries.
     */
    private String executionId;
    private String testName;
    private long localTime;
}
