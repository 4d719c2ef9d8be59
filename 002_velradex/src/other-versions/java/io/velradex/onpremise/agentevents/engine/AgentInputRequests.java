/*
 * Holds the value objects that carry requests about an agent. An AgentDescriptor describes the
 * agent, and AgentIdRequest copies that descriptor's type and build session next to an agent id.
 * Subclasses add a payload: AgentIdDataRequest holds a generic one, AgentMessageRequest wraps an
 * event code and text, AgentConfigChangeRequest carries an SLAgentConfiguration, and
 * AgentStartRequest keeps the whole descriptor plus config properties and tool info. Lombok
 * generates the accessors, equals and hashCode, and subclass equality also compares the parent's
 * fields.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

public class AgentInputRequests
{
    /**
     * Pairs an event code with its text; toString prints the text first, then the code.
     */
    @Data
    @AllArgsConstructor
    public static class AgentMessage
    {
        private AgentEventCode eventCode;
        private String msg;

        @Override
        public String toString()
        {
            return String.format("(msg='%s', code=%s)", msg, eventCode);
        }
    }

    @Data
    @AllArgsConstructor
    public static class AgentDescriptor
    {
        private AgentType agentType;
        private String agentVersion;
        private String appName;
        private String buildSessionId;
        private boolean sendsPing;
        private String uniqueModuleIdOrLabId;

        /**
         * Prints uniqueModuleIdOrLabId under the label labId and moves sendsPing to the end.
         */
        @Override
        public String toString() {
            return String.format("(agentType=%s, agentVersion=%s, appName=%s, buildSessionId=%s, labId=%s, sendsPing=%s)", agentType, agentVersion, appName, buildSessionId, uniqueModuleIdOrLabId, sendsPing);
        }
    }

    @Data
    public static class AgentIdRequest
    {
        private String agentId;
        private AgentType agentType;
        private String buildSessionId;

        /**
         * Copies only the type and build session out of the descriptor, so later setter calls on
         * that descriptor do not reach this request; a null descriptor throws NullPointerException
         * here.
         */
        public AgentIdRequest(String agentId, AgentDescriptor agentDescriptor)
        {
            this.agentId = agentId;
            this.agentType = agentDescriptor.getAgentType();
            this.buildSessionId = agentDescriptor.getBuildSessionId();
        }

        @Override
        public String toString() {
            return String.format("agentId=%s, agentType=%s, buildSessionId=%s", agentId, agentType, buildSessionId);
        }

    }

    /**
     * With callSuper = true, two requests are equal only when agentId, agentType, buildSessionId
     * and data all match.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentIdDataRequest<D> extends AgentIdRequest
    {
        private D data;

        public AgentIdDataRequest(String agentId, AgentDescriptor agentDescriptor, D data)
        {
            super(agentId, agentDescriptor);
            this.data = data;
        }

        @Override
        public String toString()
        {
            // Puts the parent's text and the data inside one pair of parentheses, as in
            // (agentId=a1, agentType=..., buildSessionId=..., data=...).
            return String.format("(%s, data=%s)", super.toString(), this.data);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentStartRequest extends AgentIdRequest
    {
        private AgentDescriptor agentDescriptor;
        private Map<String, String> configProperties;
        private AgentStartedEvent.AgentStartInfo.ToolInfo toolInfo;

        public AgentStartRequest(String agentId,
                                 AgentDescriptor agentDescriptor,
                                 Map<String, String> configProperties,
                                 AgentStartedEvent.AgentStartInfo.ToolInfo toolInfo)
        {
            super(agentId, agentDescriptor);
            // Keeps the full descriptor as well as the two fields the parent copied, so type and
            // session are stored twice, and a setter on one copy leaves the other unchanged.
            this.agentDescriptor = agentDescriptor;
            this.configProperties = configProperties;
            this.toolInfo = toolInfo;
        }

        @Override
        public String toString() {
            // Leaves out agentId, so log lines for two agents with equal descriptors look the
            // same.
            return String.format("AgentStartRequest [agentDescriptor=%s, configProperties=%s, toolInfo=%s]", agentDescriptor, configProperties, toolInfo);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentMessageRequest extends AgentIdDataRequest<AgentMessage>
    {
        public AgentMessageRequest(String agentId,
                                   AgentDescriptor agentDescriptor,
                                   AgentEventCode eventCode,
                                   String msg)
        {
            // Builds the AgentMessage payload here, so callers pass a code and text instead of a
            // message object.
            super(agentId, agentDescriptor, new AgentMessage(eventCode, msg));
        }

        @Override
        public String toString() {
            // Returns fixed text, so neither the agent id nor the message reaches the log.
            return "AgentInputRequests.AgentMessageRequest()";
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AgentConfigChangeRequest extends AgentIdDataRequest<SLAgentConfiguration>
    {
        public AgentConfigChangeRequest(String agentId,
                                   AgentDescriptor agentDescriptor,
                                   SLAgentConfiguration agentConfiguration)
        {
            super(agentId, agentDescriptor, agentConfiguration);
        }

        @Override
        public String toString() {
            // Returns fixed text and never prints the configuration payload.
            return "AgentInputRequests.AgentConfigChangeRequest()";
        }
    }
}
