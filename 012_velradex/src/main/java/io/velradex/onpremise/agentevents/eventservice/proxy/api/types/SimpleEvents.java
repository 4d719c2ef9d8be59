/*
 * Payload-free agent events that mark one-off milestones and mute-state changes, each binding one
 * AgentEventCode (1005, 1008, 1009 or 1010) onto AgentEvent. Every class has a no-argument
 * constructor, which stamps the current time, and a constructor taking an explicit time in
 * milliseconds. The footprints event can also name one module of a multi-component agent through
 * an optional VirtualAgentInfo.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Getter;
import lombok.experimental.UtilityClass;

@UtilityClass
public class SimpleEvents {

    public static class FirstCoveragePerformedEvent extends AgentEvent {

        public FirstCoveragePerformedEvent() {
            super(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
        }

        public FirstCoveragePerformedEvent(long currentTimeMs) {
            super(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED, currentTimeMs);
        }


    }

    public static class AgentMutedEvent extends AgentEvent {

        public AgentMutedEvent() {
            super(AgentEventCode.AGENT_MUTED);
        }

        public AgentMutedEvent(long currentTimeMs) {
            super(AgentEventCode.AGENT_MUTED, currentTimeMs);
        }


    }

    public static class AgentUnmutedEvent extends AgentEvent {

        public AgentUnmutedEvent() {
            super(AgentEventCode.AGENT_UNMUTED);
        }

        public AgentUnmutedEvent(long currentTimeMs) {
            super(AgentEventCode.AGENT_UNMUTED, currentTimeMs);
        }


    }


    public static class FirstFootprintsAddedToBufferEvent extends AgentEvent {

        public FirstFootprintsAddedToBufferEvent() {
            super(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER);
        }

        public FirstFootprintsAddedToBufferEvent(long currentTimeMs) {
            super(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER, currentTimeMs);
        }

        /**
         * For one module of a multi-component agent: the module's own agent id and build session.
         */
        public FirstFootprintsAddedToBufferEvent(String virtualAgentId, String virtualAgentBuildSessionId, long currentTimeMs) {
            // Runs the timestamp constructor first, so the type and time are set before the module
            // info is attached.
            this(currentTimeMs);
            // The build session id is passed as the first argument and the agent id as the second.
            this.virtualAgentInfo = new AgentStartInfo.VirtualAgentInfo(virtualAgentBuildSessionId, virtualAgentId);
        }

        /**
         * Stays null unless the three-argument constructor is used; only a getter is generated for
         * it.
         */
        @Getter
        private AgentStartInfo.VirtualAgentInfo virtualAgentInfo;


    }


}
