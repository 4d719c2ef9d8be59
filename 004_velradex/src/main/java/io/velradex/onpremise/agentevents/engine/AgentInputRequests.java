/*
 * Defines request objects that describe an agent: a base holding the agent id plus the agent type
 * and build session id read from an AgentDescriptor, a generic variant that adds a data payload,
 * and subclasses for start, message and configuration-change requests. Every request constructor
 * passes through AgentIdRequest, so a null descriptor fails there. Lombok generates accessors,
 * equals and hashCode, and subclasses include the parent fields in equality. toString is written
 * by hand wherever a custom format is needed.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class AgentInputRequests {

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentStartRequest extends AgentIdRequest {
        /**
         * The parent constructor copies only the type and build session id, so the whole
         * descriptor is kept here as well.
         */
        private AgentDescriptor agentDescriptor;

        private Map<String, String> configProperties;

        private AgentStartInfo.ToolInfo toolInfo;

        private boolean multiComponentAgent;

        /**
         * Defaults to an empty list and is replaced only when the descriptor carries virtual
         * agents info.
         */
        private List<AgentStartInfo.VirtualAgentInfo> virtualAgents = new ArrayList<>();


        public AgentStartRequest(String agentId, AgentDescriptor agentDescriptor, Map<String, String> configProperties,
                                 AgentStartInfo.ToolInfo toolInfo) {
            super(agentId, agentDescriptor);
            this.agentDescriptor = agentDescriptor;
            this.configProperties = configProperties;
            this.toolInfo = toolInfo;
            this.multiComponentAgent = agentDescriptor.isMultiComponentAgent();
            if (agentDescriptor.getVirtualAgentsInfo() != null) {
                // Each map entry becomes one VirtualAgentInfo built from its key and value, in the
                // map's iteration order.
                this.virtualAgents = agentDescriptor.getVirtualAgentsInfo().getVirtualAgents().entrySet().stream()
                        .map(entry -> new AgentStartInfo.VirtualAgentInfo(entry.getKey(), entry.getValue())).collect(Collectors.toList());
            }
        }

        /**
         * Prints only the descriptor, config properties and tool info. The id fields of
         * AgentIdRequest and the virtual agents list are not part of this string.
         */
        @Override
        public String toString() {
            return String.format("AgentStartRequest [agentDescriptor=%s, configProperties=%s, toolInfo=%s]", agentDescriptor, configProperties, toolInfo);
        }
    }

    @Data
    public static class AgentIdRequest {
        private String agentId;

        private AgentType agentType;

        private String buildSessionId;

        public AgentIdRequest(String agentId, AgentDescriptor agentDescriptor) {
            this.agentId = agentId;
            this.agentType = agentDescriptor.getAgentType();
            this.buildSessionId = agentDescriptor.getBuildSessionId();
        }

        /**
         * Gives a bare comma-separated list with no brackets so subclasses can embed it. For
         * example, id a1, type T and session s1 yield agentId=a1, agentType=T, buildSessionId=s1.
         */
        @Override
        public String toString() {
            return String.format("agentId=%s, agentType=%s, buildSessionId=%s",
                    agentId, agentType, buildSessionId);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentMessageRequest extends AgentIdDataRequest<AgentMessage> {

        /**
         * The event code and text are wrapped into one AgentMessage, which becomes the data
         * payload.
         */
        public AgentMessageRequest(String agentId, AgentDescriptor agentDescriptor, AgentEventCode eventCode, String msg) {
            super(agentId, agentDescriptor, new AgentMessage(eventCode, msg));
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentConfigChangeRequest extends AgentIdDataRequest<SLAgentConfiguration> {

        public AgentConfigChangeRequest(String agentId, AgentDescriptor agentDescriptor, SLAgentConfiguration agentConfiguration) {
            super(agentId, agentDescriptor, agentConfiguration);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentIdDataRequest<D> extends AgentIdRequest {
        private D data;

        public AgentIdDataRequest(String agentId, AgentDescriptor agentDescriptor, D data) {
            super(agentId, agentDescriptor);
            this.data = data;
        }

        /**
         * Wraps the parent string and the payload in parentheses, for example (agentId=a1,
         * agentType=T, buildSessionId=s1, data=(msg='hi', code=C)).
         */
        @Override
        public String toString() {
            return String.format("(%s, data=%s)", super.toString(), data);
        }
    }

    @Data
    @AllArgsConstructor
    public static class AgentMessage {
        private AgentEventCode eventCode;
        private String msg;

        @Override
        public String toString() {
            return String.format("(msg='%s', code=%s)", msg, eventCode);
        }
    }
}
