/*
 * Lists the test listener's agent event types, each pairing a numeric code with its event class.
 * Jackson writes a constant as its code through @JsonValue and leaves the class out of the JSON. A
 * static block hands the enum to AgentEventTypeRegistry when the enum class is first initialized.
 */
package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventTypeRegistry;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.IAgentEventType;

public enum TestListenerEventTypes implements IAgentEventType {

    /**
     * The codes do not follow declaration order, since 1019 comes last. The serialized form is the
     * number, so changing a code changes what is written.
     */
    TESTS_IGNORED_BY_CUSTOMER(1022, TestsIgnoredByCustomerEvent.class),
    JUNIT4_RUNNER_DETECTED(1023, Junit4RunnerDetectedEvent.class),
    CONTEXT_PROPAGATION_TELEMETRY(1019, ContextPropagationTelemetryEvent.class),
            ;

    private final int code;
    private final Class<? extends AgentEvent> eventClass;

    TestListenerEventTypes(int code, Class<? extends AgentEvent> eventClass) {
        this.code = code;
        this.eventClass = eventClass;
    }

    @Override
    @JsonValue
    public int getCode() { return code; }

    @Override
    @JsonIgnore
    public Class<? extends AgentEvent> getEventClass() {
        return eventClass;
    }

    static {
        // Enum constants are built before this static block runs, so the registry receives a fully
        // populated enum.
        AgentEventTypeRegistry.registerAgentEventTypeClass(TestListenerEventTypes.class);
    }
}
