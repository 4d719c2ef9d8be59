/*
 * Immutable value object holding the identification strings an agent reports; Lombok @Value makes
 * the fields private final and generates getters, equals, hashCode and an all-args constructor.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.Value;

/**
 * This class contains the agent identification data.
 */
@Value
public class AgentIdentificationData {

    private String agentType;
    private String agentVersion;
    private String labId;
    private String appName;
    private String branchName;
    private String buildName;
    private String buildSessionId;
    private String testProjectId;
    private String prId;
}
