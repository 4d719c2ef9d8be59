/*
 * Event types whose payload is a single String, all built on the abstract StringDataEvent, which
 * fixes the payload type and quotes it in toString. Each concrete class binds one AgentEventCode:
 * the plain message, warning and error levels (2000, 3000, 4000), their superuser variants (2999,
 * 3999, 4999), and the submission and execution-creation errors 4005 to 4008 and 4016. Each of
 * these codes matches the name its class is registered under in AgentEvent, where
 * GenericMessageEvent is also the fallback for unknown type ids.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.EqualsAndHashCode;

public class StringDataEvents {

    public static class GenericMessageEvent extends StringDataEvent {
        /**
         * Null text from the no-argument constructor lets Jackson build the event, and Jackson
         * then sets data.
         */
        public GenericMessageEvent() {
            this(null);
        }

        public GenericMessageEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE, data);
        }
    }

    public static class GenericWarningEvent extends StringDataEvent {
        public GenericWarningEvent() {
            this(null);
        }

        public GenericWarningEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING, data);
        }
    }

    public static class GenericErrorEvent extends StringDataEvent {
        public GenericErrorEvent() {
            this(null);
        }

        public GenericErrorEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR, data);
        }
    }


    public static class GenericMessageSuperUserEvent extends StringDataEvent {
        public GenericMessageSuperUserEvent() {
            this(null);
        }

        public GenericMessageSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE_SUPERUSER, data);
        }
    }

    public static class GenericWarningSuperUserEvent extends StringDataEvent {
        public GenericWarningSuperUserEvent() {
            this(null);
        }

        public GenericWarningSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING_SUPERUSER, data);
        }
    }


    public static class GenericErrorSuperUserEvent extends StringDataEvent {
        public GenericErrorSuperUserEvent() {
            this(null);
        }

        public GenericErrorSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR_SUPERUSER, data);
        }
    }

    /**
     * The four submission errors differ only in code, 4005 through 4008, so the class alone shows
     * which submission failed.
     */
    public static class BuildMapSubmitErrorEvent extends StringDataEvent {
        public BuildMapSubmitErrorEvent() {
            this(null);
        }

        public BuildMapSubmitErrorEvent(String data) {
            super(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, data);
        }
    }

    public static class FootprintsSubmitErrorEvent extends StringDataEvent {
        public FootprintsSubmitErrorEvent() {
            this(null);
        }

        public FootprintsSubmitErrorEvent(String data) {
            super(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, data);
        }
    }

    public static class TestEventsSubmitErrorEvent extends StringDataEvent {
        public TestEventsSubmitErrorEvent() {
            this(null);
        }

        public TestEventsSubmitErrorEvent(String data) {
            super(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, data);
        }
    }

    public static class ExternalDataSubmitErrorEvent extends StringDataEvent {
        public ExternalDataSubmitErrorEvent() {
            this(null);
        }

        public ExternalDataSubmitErrorEvent(String data) {
            super(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, data);
        }
    }

    public static class FailedToCreateExecutionError extends StringDataEvent {
        public FailedToCreateExecutionError() {
            this(null);
        }

        public FailedToCreateExecutionError(String data) {
            super(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, data);
        }
    }

    /**
     * callSuper=true defers equality and hash to AgentEvent's type and timestamp; the class
     * declares no fields of its own, so data plays no part.
     */
    @EqualsAndHashCode(callSuper=true)
    public static abstract class StringDataEvent extends AgentDataEvent<String> {

        protected StringDataEvent(AgentEventCode type, String data) {
            super(type, data);
        }

        /**
         * Single-quotes the text, so a warning with "disk full" prints (event
         * type=GENERIC_WARNING(3000), utcTimestamp_ms=..., data='disk full'), and null prints as
         * data='null'.
         */
        public String toString() {
            return String.format("(%s, data='%s')", toStringAttrs(), getData());
        }
    }
}
