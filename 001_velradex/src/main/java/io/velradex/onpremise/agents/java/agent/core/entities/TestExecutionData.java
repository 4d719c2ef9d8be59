package io.velradex.onpremise.agents.java.agent.core.entities;

import lombok.Data;

/**
 * A test id split in two: "executionId/testName".
 */
@Data
public class TestExecutionData {
    /**
     * For "e1/login", executionId is "e1" and testName is "login".
     */
    private String executionId;
    private String testName;
}
