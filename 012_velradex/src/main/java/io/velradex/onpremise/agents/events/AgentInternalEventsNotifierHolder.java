/*
 * Keeps one process-wide notifier in a static field; the getter returns null until init runs, and
 * each init call replaces the previous instance.
 */
package io.velradex.onpremise.agents.events;

public class AgentInternalEventsNotifierHolder {

    private static AgentInternalEventsNotifier agentInternalEventsNotifier;

    public static synchronized void initAgentInternalEventsNotifier(AgentInternalEventsNotifier agentInternalEventsNotifier) {
        AgentInternalEventsNotifierHolder.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    public static AgentInternalEventsNotifier getAgentInternalEventsNotifier() {
        return agentInternalEventsNotifier;
    }
}
