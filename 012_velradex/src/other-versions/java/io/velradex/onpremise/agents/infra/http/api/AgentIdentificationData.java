/*
 * Immutable carrier of seven identification strings; Lombok @Value supplies getters, equals and
 * hashCode.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.Value;

@Value
public class AgentIdentificationData {
    String agentType;
    String agentVersion;
    String labId;
    String appName;
    String branchName;
    String buildName;
    String buildSessionId;
}
