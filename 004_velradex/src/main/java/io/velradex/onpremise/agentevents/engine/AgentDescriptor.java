/*
 * Mutable value object that describes one agent, with its type, version, app, build and lab
 * identifiers and optional virtual-agent details. Lombok generates the accessors, equals and
 * hashCode, and the ten-argument constructor that the shorter constructors chain into. The
 * hand-written toString replaces the Lombok one and adds the derived multi-component flag.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Value;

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

    private boolean sendsPing;

    /**
     * Stays null unless it is set through the ten-argument constructor or its setter; the
     * nine-argument constructor always leaves it null.
     */
    private VirtualAgentsInfo virtualAgentsInfo;

    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String buildSessionId, boolean sendsPing) {
        // Delegates to the Lombok all-arguments constructor and passes null for branch, build,
        // module, lab and virtual-agent info.
        this(agentType, agentVersion, appName, null, null, buildSessionId, null, null, sendsPing, null);
    }

    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String buildSessionId, String moduleName,
                           String labId, boolean sendsPing) {
        // Branch and build names become null; the nine-argument constructor also sets
        // virtualAgentsInfo to null.
        this(agentType, agentVersion, appName, null, null, buildSessionId, moduleName, labId, sendsPing);
    }

    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String branchName, String buildName,
                           String buildSessionId, String moduleName, String labId, boolean sendsPing) {
        this.agentType = agentType;
        this.agentVersion = agentVersion;
        this.appName = appName;
        this.branchName = branchName;
        this.buildName = buildName;
        this.buildSessionId = buildSessionId;
        this.moduleName = moduleName;
        this.labId = labId;
        this.sendsPing = sendsPing;
        this.virtualAgentsInfo = null;
    }

    @Override
    public String toString() {
        return "(agentType=" + agentType +
               ", agentVersion='" + agentVersion + '\'' +
               ", appName='" + appName + '\'' +
               ", branchName='" + branchName + '\'' +
               ", buildName='" + buildName + '\'' +
               ", buildSessionId='" + buildSessionId + '\'' +
               ", moduleName='" + moduleName + '\'' +
               ", labId='" + labId + '\'' +
               ", sendsPing=" + sendsPing +
               ", isMultiComponentAgent=" + isMultiComponentAgent() +
               ", virtualAgents=" + virtualAgentsInfo +
               '}';
    }

    /**
     * When virtualAgentsInfo is null this returns false and never dereferences it, so descriptors
     * without virtual-agent details count as single-component.
     */
    public boolean isMultiComponentAgent() {
        return (virtualAgentsInfo != null) && virtualAgentsInfo.isMultiComponentAgent();
    }

    @Value
    public static final class VirtualAgentsInfo {

        private final boolean multiComponentAgent;

        private final Map<String, String> virtualAgents;

        @Override
        public String toString() {
            return "(multiComponentAgent=" + multiComponentAgent +
                   ", virtualAgents=" + virtualAgents +
                   ')';
        }

    }

}
