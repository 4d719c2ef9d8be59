/*
 * Gives each agent event a fixed integer code that JSON carries in place of the constant name.
 * Serialization writes getCode, and deserialization picks the constant whose code matches the
 * input, using Comparator.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonCreator;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;
import io.velradex.onpremise.agents.infra.http.commons.EnumDeserializer;

/**
 * Make sure that a new event code does not clash with an existing one, so that deserialization works consistently.
 */
public enum AgentEventCode {

    /**
     * Codes come in blocks by thousands: 1xxx, then 2xxx, a single 3000, then 4xxx, with 5001 and
     * 5999 at the two ends of a 5xxx block.
     */
    AGENT_STARTED(1001),
    AGENT_SHUTDOWN(1002),
    AGENT_PING(1003),
    AGENT_CONFIG_CHANGED(1004),
    COVERAGE_INSTRUMENTATION_PERFORMED(1005),
    ANONYMOUS_EXECUTION_FOUND(1006),
    ANONYMOUS_EXECUTION_NOT_FOUND(1007),
    AGENT_MUTED(1008),
    AGENT_UNMUTED(1009),

    GENERIC_MESSAGE(2001),
    THIRD_PARTY_PACKAGE_DETECTED(2002),
    THIRD_PARTY_FILE_DETECTED(2003),

    GENERIC_WARNING(3000),

    GENERIC_ERROR(4000),
    DUPLICATE_MODULE(4001),
    DATA_PROCESSOR_NO_EXECUTIONS(4002),
    DATA_PROCESSOR_INVALID_FORMAT(4003),
    DATA_PROCESSOR_EMPTY_DATA(4004),
    BUILD_MAP_SUBMISSION_ERROR(4005),
    FOOTPRINTS_SUBMISSION_ERROR(4006),
    TEST_EVENTS_SUBMISSION_ERROR(4007),
    EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR(4008),
    UNSUPPORTED_OS(4009),
    UNSUPPORTED_RUNTIME(4010),

    LEAST_VERBOSE_LOG(5001),
    MOST_VERBOSE_LOG(5999);

    private int code = 0;

    AgentEventCode(int code) {
        this.code = code;
    }

    @JsonValue
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Gives, for example, AGENT_PING(1003), so that logs show both the name and the code.
        return String.format("%s(%d)", this.name(), this.code);
    }

    /**
     * Compares by numeric code only, so two constants sharing a code would make the lookup
     * ambiguous.
     */
    static class Comparator implements EnumDeserializer.EnumComparator<AgentEventCode> {

        @Override
        public boolean isEqual(AgentEventCode enumValue, int code) {
            return enumValue.getCode() == code;
        }
    }

    /**
     * Hands the raw string to EnumDeserializer together with a Comparator, so matching goes by
     * code rather than by constant name.
     */
    @JsonCreator
    public static AgentEventCode getEnumFromValue(final String input) {
        return EnumDeserializer.getEnumFromValue(AgentEventCode.class, input, new Comparator());
    }
}
