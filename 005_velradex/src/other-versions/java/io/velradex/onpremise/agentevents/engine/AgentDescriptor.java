/*
 * Carries the identifying details of one agent: type, version, application, build session, module,
 * lab and whether it sends pings. Lombok generates accessors, equality and the seven-argument
 * constructor, which the shorter constructor delegates to.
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
    private String buildSessionId;
    private String moduleName;
    private String labId;
    private boolean sendsPing;

    /**
     * Delegates to the generated all-arguments constructor with moduleName and labId set to null.
     */
    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String buildSessionId, boolean sendsPing) {
        this(agentType, agentVersion, appName, buildSessionId, null, null, sendsPing);
    }

    /**
     * Replaces the Lombok-generated form, listing all seven fields in declaration order; null
     * fields print as the text null through String.format.
     */
    @Override
    public String toString(){
        return String.format(
                "(agentType=%s, agentVersion=%s, appName=%s, buildSessionId=%s, moduleName=%s, labId=%s, sendsPing=%s)",
                agentType, agentVersion, appName, buildSessionId, moduleName, labId, sendsPing);
    }

}
