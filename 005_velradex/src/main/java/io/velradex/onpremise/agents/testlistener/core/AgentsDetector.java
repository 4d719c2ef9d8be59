/*
 * Detects, from a class name passed in, whether one of two known tracing agents is loaded, and
 * reports each detected agent only once. A match is logged at info level and the same text is sent
 * to the agent lifecycle as an INFO super-user notification. A static map from bootstrap class
 * name to short agent name drives the match. A synchronized set remembers which bootstrap classes
 * were already reported, so later loads of the same class stay silent.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AgentsDetector {

    private AgentsDetector() {}

    private static final Logger LOG = LogFactory.getLogger(AgentsDetector.class);

    public static final String OPENTELEMETRY_AGENT_NAME = "opentelemetry";
    public static final String OPENTELEMETRY_AGENT_CLASS =  "io.opentelemetry.javaagent.OpenTelemetryAgent";

    public static final String DATADOG_AGENT_NAME = "datadog";
    public static final String DATADOG_AGENT_CLASS = "datadog.trace.bootstrap.Agent";

    /**
     * Keys are fully qualified bootstrap class names and values are the short names used in
     * messages. It is wrapped read-only, so callers of this public field cannot change what is
     * detected.
     */
    public static final Map<String, String> AGENTS_CLASSES_MAP;
    static {
        Map<String, String> agentClassesMap  = new HashMap<>();

        agentClassesMap.put(OPENTELEMETRY_AGENT_CLASS, OPENTELEMETRY_AGENT_NAME);
        agentClassesMap.put(DATADOG_AGENT_CLASS, DATADOG_AGENT_NAME);

        AGENTS_CLASSES_MAP = Collections.unmodifiableMap(agentClassesMap);
    }

    /**
     * Holds only matched bootstrap class names. Names that match nothing are never added, so they
     * are checked against the map again on every call.
     */
    private static final Set<String>  notifiedAgentClasses = Collections.synchronizedSet(new HashSet<>());

    public static void detectAgentAndNotifyCockpit(String className) {
        if (className == null || className.isEmpty()) {
            return;
        }

        if (notifiedAgentClasses.contains(className)) {
            return;
        }

        for (Map.Entry<String, String> agentClassNameEntry : AGENTS_CLASSES_MAP.entrySet()) {
            String agentClassName = agentClassNameEntry.getKey();
            if (agentClassName.equals(className)) {
                String agentName =  agentClassNameEntry.getValue();
                String msg = String.format("Agent %s detected by class %s", agentName, className);
                LOG.info(msg);
                AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, msg);
                notifiedAgentClasses.add(agentClassName);
            }
        }
    }

    public static Set<String> getNotifiedAgentClasses() {
        // Returns a copy, so a caller can iterate or change it without affecting detection.
        return new HashSet<>(notifiedAgentClasses);
    }

}
