package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Configuration "mock": a fixed test suite (execution) id used instead of asking the server.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MockData {
    /**
     * Other fields in the mock section are skipped, because ignoreUnknown is set.
     */
    private String testSuiteId;
}
