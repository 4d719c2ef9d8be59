/*
 * Adds lab, test stage and agent fields with Lombok accessors; the agentType getter overrides the
 * parent's and returns "Java" unless set.
 */
package io.velradex.onpremise.agents.infra.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class EnvironmentData extends DefaultEnvironmentInfo {

    @Deprecated
    private String environmentName;
    private String labId;
    private String testStage;
    private String agentType = "Java";
    private String agentId;
}
