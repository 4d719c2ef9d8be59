package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Generated;

/**
 * A collection of {@link StringDataEvent} types. A separate class per event type must to be created because each
 * {@link StringDataEvent} has a distinct {@link io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode}
 */

public class StringDataEvents
{

    /**
     * An event that contains a generic message string.
     */
    public static class GenericMessageEvent extends StringDataEvent {
        public GenericMessageEvent() {
            this(null);
        }

        public GenericMessageEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE, data);
        }

        public GenericMessageEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_MESSAGE, data, currentTimeMs);
        }
    }

    /**
     * An event that contains a generic warning string.
     */
    public static class GenericWarningEvent extends StringDataEvent {
        public GenericWarningEvent() {
            this(null);
        }

        public GenericWarningEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING, data);
        }

        public GenericWarningEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_WARNING, data, currentTimeMs);
        }
    }

    /**
     * An event that contains a generic error string.
     */
    public static class GenericErrorEvent extends StringDataEvent {
        public GenericErrorEvent() {
            this(null);
        }

        public GenericErrorEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR, data);
        }

        public GenericErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_ERROR, data, currentTimeMs);
        }
    }

    /**
     * An event that contains a generic message string for super users.
     */
    public static class GenericMessageSuperUserEvent extends StringDataEvent {
        public GenericMessageSuperUserEvent() {
            this(null);
        }

        public GenericMessageSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE_SUPERUSER, data);
        }

        public GenericMessageSuperUserEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_MESSAGE_SUPERUSER, data, currentTimeMs);
        }
    }

    /**
     * An event that contains a generic warning string for super users.
     */
    public static class GenericWarningSuperUserEvent extends StringDataEvent {
        public GenericWarningSuperUserEvent() {
            this(null);
        }

        public GenericWarningSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING_SUPERUSER, data);
        }

        public GenericWarningSuperUserEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_WARNING_SUPERUSER, data, currentTimeMs);
        }
    }

    /**
     * An event that contains a generic error string for super users.
     */
    public static class GenericErrorSuperUserEvent extends StringDataEvent {
        public GenericErrorSuperUserEvent() {
            this(null);
        }

        public GenericErrorSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR_SUPERUSER, data);
        }

        public GenericErrorSuperUserEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_ERROR_SUPERUSER, data, currentTimeMs);
        }
    }

    /**
     * An event to notify of a build map submission error, when sending to the events-service.
     */
    public static class BuildMapSubmitErrorEvent extends StringDataEvent {
        public BuildMapSubmitErrorEvent() {
            this(null);
        }

        public BuildMapSubmitErrorEvent(String data) {
            super(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, data);
        }

        public BuildMapSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * An event to notify of a footprints submission error, when sending to the events-service.
     */
    public static class FootprintsSubmitErrorEvent extends StringDataEvent {
        public FootprintsSubmitErrorEvent() {
            this(null);
        }

        public FootprintsSubmitErrorEvent(String data) {
            super(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, data);
        }

        public FootprintsSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * An event to notify of a testEvents submission error, when sending to the events-service.
     */
    public static class TestEventsSubmitErrorEvent extends StringDataEvent {
        public TestEventsSubmitErrorEvent() {
            this(null);
        }

        public TestEventsSubmitErrorEvent(String data) {
            super(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, data);
        }

        public TestEventsSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * An event to notify of a external data submission error, when sending to the events-service.
     */
    public static class ExternalDataSubmitErrorEvent extends StringDataEvent {
        public ExternalDataSubmitErrorEvent() {
            this(null);
        }

        public ExternalDataSubmitErrorEvent(String data) {
            super(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, data);
        }

        public ExternalDataSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * An event to notify of an execution creation process failure.
     */
    public static class FailedToCreateExecutionError extends StringDataEvent {
        public FailedToCreateExecutionError() {
            this(null);
        }

        public FailedToCreateExecutionError(String data) {
            super(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, data);
        }

        public FailedToCreateExecutionError(String data, long currentTimeMs) {
            super(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * Send a warning when per thread coverage is disabled.
     */
    public static class PerThreadCoverageDisabledWarning extends StringDataEvent {
        public PerThreadCoverageDisabledWarning() {
            this(null, 0);
        }

        public PerThreadCoverageDisabledWarning(String data, long currentTimeMs) {
            super(AgentEventCode.PER_THREAD_COVERAGE_DISABLED, data, currentTimeMs);
        }
    }
    
    /**
     * Send a warning when time synchronization failed.
     */
    public static class TimeSyncFailedWarning extends StringDataEvent {
        public TimeSyncFailedWarning(String data, long currentTimeMs) {
            super(AgentEventCode.TIME_SYNC_FAILED, data, currentTimeMs);
        }

        public TimeSyncFailedWarning(String data) {
            super(AgentEventCode.TIME_SYNC_FAILED, data);
        }

        public TimeSyncFailedWarning() {
            this("", 0);
        }
    }

    abstract public static class StringDataEvent extends AgentDataEvent<String> {

        protected StringDataEvent(AgentEventCode eventEventCode, String data) {
            super(eventEventCode, data);
        }

        protected StringDataEvent(AgentEventCode eventEventCode, String data, long currentTimeMs) {
            super(eventEventCode, data, currentTimeMs);
        }

        /** The {@link #toString()} value of the derived classes needs to display the
         *  attributes of this non-generic class */
        @Override
        public String toString() {
            return String.format("(%s, data='%s')",
                    toStringAttrs(),
                    getData());
        }

        @Override
        @Generated
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof StringDataEvent)) {
                return false;
            }
            StringDataEvent other = (StringDataEvent) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            return true;
        }

        @Override
        @Generated
        protected boolean canEqual(Object other) {
            return other instanceof StringDataEvent;
        }

        @Override
        @Generated
        public int hashCode() {
            int result = super.hashCode();
            return result;
        }
    }
}
