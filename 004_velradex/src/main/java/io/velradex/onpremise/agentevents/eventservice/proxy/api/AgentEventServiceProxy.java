package io.velradex.onpremise.agentevents.eventservice.proxy.api;

/**
 * Sends the agent events and the build end to the VelraDex server.
 */
public interface AgentEventServiceProxy {

    boolean sendAgentEvents(AgentType agentType, AgentEventRequest eventsRequest);

    /**
     * The build end has its own method and request type, apart from the agent events.
     */
    boolean sendBuildEndEvent(EndBuildEventRequest requestData);
}
