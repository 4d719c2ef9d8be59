package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.experimental.UtilityClass;

/**
 * Events with no payload. Each constructor fixes its code, and toString prints only the type and
 * timestamp.
 */
@UtilityClass
public class SimpleEvents {

    public static class FirstCoveragePerformedEvent extends AgentEvent {

        public FirstCoveragePerformedEvent() {
            super(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
        }


    }

    public static class AgentMutedEvent extends AgentEvent {

        public AgentMutedEvent() {
            super(AgentEventCode.AGENT_MUTED);
        }


    }

    public static class AgentUnmutedEvent extends AgentEvent {

        public AgentUnmutedEvent() {
            super(AgentEventCode.AGENT_UNMUTED);
        }


    }


    public static class FirstFootprintsAddedToBufferEvent extends AgentEvent {

        public FirstFootprintsAddedToBufferEvent() {
            super(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER);
        }


    }


}
