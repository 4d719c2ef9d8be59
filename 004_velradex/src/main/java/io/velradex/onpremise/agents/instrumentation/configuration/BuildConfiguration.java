package io.velradex.onpremise.agents.instrumentation.configuration;

import lombok.Builder;
import lombok.Value;

/**
 *
 * Build Configurations that passed by user and relevant for instrumentation phase
 *
 */
@Builder
@Value
public class BuildConfiguration {

    String buildSessionId;

    String token;

    String tokenFile;

    String appName;

    String branchName;

    String buildName;

    String labId;

    String server;
    
    String customerId;

    String moduleName;
    
    String configurationFile;
    
    String staticParams;

}
