/*
 * Holds the agent and build-session identifiers plus the events that make up one JSON request to
 * the event service. The constructors either copy both IDs from an AgentIdRequest or take them
 * directly, then fill the events list.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import lombok.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JSON request sent to the event service
 */
@Data
public class AgentEventRequest {
    private String agentId;
    private String buildSessionId;
    private List<AgentEvent> events = new ArrayList<>();


    public AgentEventRequest() {
    }

    public AgentEventRequest(AgentInputRequests.AgentIdRequest idRequest, List<AgentEvent> events) {
        this(idRequest);
        // Replaces the default list with the caller's list itself, so later changes to either one
        // are visible through both.
        this.events = events;
    }

    public AgentEventRequest(AgentInputRequests.AgentIdRequest idRequest, AgentEvent event) {
        this(idRequest);
        this.events.add(event);
    }

    public AgentEventRequest(String agentId, String buildSessionId, AgentEvent... agentEvents) {
        this.agentId = agentId;
        this.buildSessionId = buildSessionId;
        // Arrays.asList is fixed-size, so calling add on events after this constructor throws
        // UnsupportedOperationException.
        this.events = Arrays.asList(agentEvents);
    }

    /**
     * Leaves events as the empty ArrayList from the field initializer, ready for add.
     */
    protected AgentEventRequest(AgentInputRequests.AgentIdRequest idRequest) {
        this.agentId = idRequest.getAgentId();
        this.buildSessionId = idRequest.getBuildSessionId();
    }


    @Override
    public String toString() {
        return String.format("[agentId=%s, buildSessionId=%s, events=%s]", agentId, buildSessionId, events);
    }

    /**
     * Returns a compact, comma-separated list of the event types of this {@link AgentEventRequest}.
     */
    public String toStringEventsCompact() {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        int last = events.size() - 1;
        for (AgentEvent ev : events) {
            builder.append(ev.getType());
            // A separator is added only before the last element, so events A, B, C give "A, B, C",
            // one event gives "A", and none gives an empty string.
            if (i < last) {
                builder.append(", ");
                i++;
            }
        }
        return builder.toString();
    }
}
