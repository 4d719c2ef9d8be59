package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;

import java.util.Collection;
import java.util.List;

public interface AgentEventAggregator<T extends AgentEvent, R extends AgentEvent> {

    Class<T> getAgentEventClass();

    /**
     * @return true if agentEvent type has been added to aggregator
     */
    boolean addEvent(T agentEvent);

    /**
     * @return a list of aggregated agent-events
     */
    List<R> aggregate();

    /**
     * Utility to modify timestamp of <b>aggregatedAgentEvent</b> in case when <b>agentEvent</b> timestamp
     * is greater than the current one.
     */
    static <T extends AgentEvent, R extends AgentEvent> void updateAggregatedAgentEventTimestamp(T agentEvent, R aggregatedAgentEvent) {
        // Timestamps only move forward: an older event never lowers the aggregated time. Example:
        // aggregated 1000, event 1500 gives 1500; an event at 900 leaves 1500.
        if (aggregatedAgentEvent.getUtcTimestamp_ms() < agentEvent.getUtcTimestamp_ms()) {
            aggregatedAgentEvent.setUtcTimestamp_ms(agentEvent.getUtcTimestamp_ms());
        }
    }

    static <T extends AgentEvent, R extends AgentEvent> void updateAggregatedAgentEventTimestamp(Collection<T> agentEvents,
                                                                                                R aggregatedAgentEvent) {
        // An empty collection leaves the aggregated timestamp unchanged; the result is the maximum
        // over all events and the starting value.
        for (T agentEvent : agentEvents) {
            updateAggregatedAgentEventTimestamp(agentEvent, aggregatedAgentEvent);
        }
    }

}
