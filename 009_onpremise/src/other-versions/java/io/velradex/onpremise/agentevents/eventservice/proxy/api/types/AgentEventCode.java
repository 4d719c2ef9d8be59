/*
 * Enumerates agent event codes, each tied to a fixed number, and maps them to and from JSON as
 * that number. Serialization writes getCode, and deserialization hands the input string to
 * EnumDeserializer with a Comparator that matches constants by code.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonCreator;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;
import io.velradex.onpremise.agents.infra.http.commons.EnumDeserializer;

public enum AgentEventCode {
        GENERIC_AGENT_EVENT(1000),
        AGENT_STARTED(1001),
        AGENT_SHUTDOWN(1002),
        AGENT_PING(1003),
        AGENT_CONFIG_CHANGED(1004),
        FIRST_COVERAGE_INSTRUMENTATION_PERFORMED(1005),
        ANONYMOUS_EXECUTION_FOUND(1006),
        ANONYMOUS_EXECUTION_NOT_FOUND(1007),
        AGENT_MUTED(1008),
        AGENT_UNMUTED(1009),
        FIRST_FOOTPRINTS_ADDED_TO_BUFFER(1010),
        EXECUTION_ID_CREATED(1012),
        EXECUTION_ID_DELETED(1013),
        GENERIC_MESSAGE(2000),
        GENERIC_MESSAGE_SUPERUSER(2999),
        GENERIC_WARNING(3000),
        AGENT_DID_NOT_SHUTDOWN(3001),
        GENERIC_WARNING_SUPERUSER(3999),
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
        THIRD_PARTY_PACKAGE_DETECTED(4011),
        THIRD_PARTY_FILE_DETECTED(4012),
        GENERIC_ERROR_SUPERUSER(4999),
        LEAST_VERBOSE_LOG(5001),
        MOST_VERBOSE_LOG(5999);
    /**
     * Set by the constructor for every constant, so the 0 initializer is always overwritten.
     */
    private int code = 0;
    AgentEventCode(int code) {
        this.code = code;
    }

    /**
     * Makes Jackson write the constant as its integer, e.g. AGENT_PING as 1003, which is the form
     * AgentEvent's subtype names are matched against.
     */
    @JsonValue
    public int getCode() {
        return code;
    }

    @Override
    public String toString()
    {
        // Shows both name and code, e.g. EXECUTION_ID_CREATED(1012).
        return String.format("%s(%d)", name(), code);
    }

    /**
     * Equality test given to EnumDeserializer: a constant matches when its code equals the given
     * int, so 4005 matches BUILD_MAP_SUBMISSION_ERROR.
     */
    static class Comparator implements EnumDeserializer.EnumComparator<AgentEventCode> {
        @Override
        public boolean isEqual(AgentEventCode enumValue, int code) {
            return enumValue.getCode() == code;
        }
    }

    @JsonCreator
    public static AgentEventCode getEnumFromValue(String input) {
        return EnumDeserializer.getEnumFromValue(AgentEventCode.class, input, new Comparator());
    }
}
