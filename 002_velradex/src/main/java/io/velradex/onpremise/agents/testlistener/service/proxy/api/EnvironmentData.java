/*
 * Extends the inherited environment info with lab, test stage and agent type fields, each with
 * Lombok getters and setters.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.Setter;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;

/**
 * Jackson skips unrecognized JSON properties instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentData extends DefaultEnvironmentInfo {

    @Getter @Setter @Deprecated
    private String environmentName;
    @Getter @Setter
    private String labId;
    @Getter @Setter
    private String testStage;
    @Getter @Setter
    private String agentType = "Java";

}
