package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentDataEvent;

/**
 * A JUnit 4 runner class was detected; the data is the runner's class name.
 */
public class Junit4RunnerDetectedEvent extends AgentDataEvent<String> {

    /**
     * The caller supplies the event time in milliseconds; it is not read from the clock here.
     */
    public Junit4RunnerDetectedEvent(String runnerClassName, long currentTimeMs) {
        super(TestListenerEventTypes.JUNIT4_RUNNER_DETECTED, runnerClassName, currentTimeMs);
    }
}
