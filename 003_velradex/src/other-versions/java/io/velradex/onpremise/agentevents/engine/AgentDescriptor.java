/*
 * Value holder describing one agent instance. Lombok @Data generates accessors, equals and
 * hashCode, and @AllArgsConstructor generates a nine-argument constructor in field order.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AgentDescriptor {

    private AgentType agentType;
    private String agentVersion;
    private String appName;
    private String branchName;
    private String buildName;
    private String buildSessionId;
    private String moduleName;
    private String labId;
    private boolean sendsPing; // true - if agent sends pings

    /**
     * Shorter form for callers that know only the type, version, app and session; branchName,
     * buildName, moduleName and labId stay null.
     */
    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String buildSessionId, boolean sendsPing) {
        this(agentType, agentVersion, appName, null, null, buildSessionId, null, null, sendsPing);
    }

    /**
     * Replaces the Lombok toString so every field is listed in declaration order.
     */
    @Override
    public String toString() {
        return String.format("(agentType=%s, agentVersion=%s, appName=%s, branchName=%s, buildName=%s, "
            + "buildSessionId=%s, moduleName=%s, labId=%s, sendsPing=%s)",
            agentType, agentVersion, appName, branchName, buildName, buildSessionId, moduleName, labId, sendsPing);
    }

}
