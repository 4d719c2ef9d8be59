/*
 * One test's name and status read from a JSON answer; unknown JSON fields are ignored.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestStatus {
    private String testName;
    private String status;
}
