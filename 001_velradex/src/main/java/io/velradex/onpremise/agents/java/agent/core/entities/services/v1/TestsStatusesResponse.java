package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * The test status service's answer: the status of the asked test.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestsStatusesResponse {
    /**
     * Has no default, so it stays null when the answer has no tests field.
     */
    private List<TestStatus> tests;
}
