/*
 * Holds the values that identify an agent when it asks for configuration, and Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import lombok.Data;

/**
 * DTO for ConfigurationProvider service request
 *
 */
@Data
public class ConfigurationRequest {
    
    private String customerId;
    private String token;
    private String appName;
    private String branchName;
    private String buildName;
    private String agentVersion;
    private String agentType;
    private String agentId;
    private String testStage;
    private String labId;

}
