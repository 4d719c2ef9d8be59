package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import lombok.Data;

/**
 * What the configuration service is asked with; the values become the path of the request URL.
 */
@Data
public class ConfigurationRequest {
    private String token;
    private String customerId;
    private String appName;
    private String branch;
    private String environmentName;
    private String agentName;
    private String agentVersion;
}
