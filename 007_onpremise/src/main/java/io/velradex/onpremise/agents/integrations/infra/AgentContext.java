/*
 * Holds one TIAManager and one EventsDispatcher in static fields for global access; both getters
 * return null until initialize has run.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.tia.core.TIAManager;

public class AgentContext {

    private static TIAManager tiaManager;
    private static EventsDispatcher eventsDispatcher;

    /**
     * Each call replaces both references, with no guard against repeat calls or null arguments.
     */
    public static void initialize(TIAManager tiaManager, EventsDispatcher eventsDispatcher)
    {
        AgentContext.tiaManager = tiaManager;
        AgentContext.eventsDispatcher = eventsDispatcher;
    }

    public static TIAManager getTiaManager() {
        return tiaManager;
    }

    public static EventsDispatcher getEventsDispatcher() {
        return eventsDispatcher;
    }
}
