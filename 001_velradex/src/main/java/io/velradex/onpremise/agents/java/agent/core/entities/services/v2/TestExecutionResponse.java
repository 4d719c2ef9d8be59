package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * The test state tracker's answer: the execution's status ("created", "pendingDelete", ...).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestExecutionResponse {
    /**
     * Read as a plain string, so a status value not listed above still parses.
     */
    private String status;
}
