package io.velradex.onpremise.agents.infra.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * This class contains the environment information after it is fetched and 
 * potentially overridden.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class EnvironmentData extends DefaultEnvironmentInfo {
    /**
     * Kept for existing serialized data; unknown fields are already ignored on read.
     */
    @Deprecated
    private String environmentName;
    private String labId;
    private String testStage;
    /**
     * Shadows the base getter through Lombok, so this instance reports "Java" unless set, not the
     * base class constant.
     */
    private String agentType = "Java";
    private String agentId;


}
