/*
 * Bundles an agent id, a build session id and a list of AgentEvent objects into one request. The
 * constructors take both ids from an AgentIdRequest, then either adopt a given list or add one
 * event to the default empty list.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AgentEventRequest {

    private String agentId;
    private String buildSessionId;
    private List<AgentEvent> events = new ArrayList<>();

    public AgentEventRequest() {
    }

    /**
     * The given list replaces the default one rather than being copied into it.
     */
    public AgentEventRequest(final AgentInputRequests.AgentIdRequest idRequest, List<AgentEvent> events) {
        this(idRequest);
        this.events = events;
    }

    public AgentEventRequest(final AgentInputRequests.AgentIdRequest idRequest, AgentEvent event) {
        this(idRequest);

        this.events.add(event);
    }

    /**
     * Sets only the two ids and leaves events as the default empty list, which the single-event
     * constructor then adds to.
     */
    protected AgentEventRequest(final AgentInputRequests.AgentIdRequest idRequest) {
        this.agentId = idRequest.getAgentId();
        this.buildSessionId = idRequest.getBuildSessionId();
    }

    @Override
    public String toString() {
        return String.format("[agentId=%s, buildSessionId=%s, events=%s]",
                agentId, buildSessionId, events);
    }

    /**
     * Joins only the event types with ", ". For three events last is 2, so separators follow the
     * first two and none follows the third; an empty list yields an empty string.
     */
    public String toStringEventsCompact() {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        int last = events.size() - 1;
        for (AgentEvent ev : events) {
            builder.append(ev.getType());
            if (i < last) {
                builder.append(", ");
                i++;
            }
        }

        return builder.toString();
    }
}
