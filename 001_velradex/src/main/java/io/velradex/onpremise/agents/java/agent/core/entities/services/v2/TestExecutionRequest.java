package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Asks the test state tracker whether a test execution is open for the customer and lab.
 */
@Data
@AllArgsConstructor
public class TestExecutionRequest {
    /**
     * The all-args constructor takes customerId first, then labId, in field order.
     */
    private String customerId;
    private String labId;
}
