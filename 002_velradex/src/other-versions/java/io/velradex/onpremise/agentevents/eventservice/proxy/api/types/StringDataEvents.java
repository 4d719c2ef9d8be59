/*
 * Defines agent events whose only payload is one string: each concrete subclass fixes its own
 * AgentEventCode and hands an optional text up to the shared abstract base, which stores it and
 * adds it to toString output. Every concrete subclass offers a no-argument constructor that chains
 * to the one-argument form with null, so such events start with no data.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class StringDataEvents {

    public static class GenericMessageEvent extends StringDataEvents.StringDataEvent {
        /**
         * Chains with null, so data stays null until the Lombok-generated setData is called.
         */
        public GenericMessageEvent() {
            this(null);
        }

        public GenericMessageEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE, data);
        }
    }

    public static class GenericWarningEvent extends StringDataEvents.StringDataEvent {
        public GenericWarningEvent() {
            this(null);
        }

        public GenericWarningEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING, data);
        }
    }

    public static class GenericErrorEvent extends StringDataEvents.StringDataEvent {
        public GenericErrorEvent() {
            this(null);
        }

        public GenericErrorEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR, data);
        }
    }

    public static class BuildMapSubmitErrorEvent extends StringDataEvents.StringDataEvent {
        public BuildMapSubmitErrorEvent() { this(null); }
        public BuildMapSubmitErrorEvent(String data) {
            super(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, data);
        }
    }

    public static class FootprintsSubmitErrorEvent extends StringDataEvents.StringDataEvent {
        public FootprintsSubmitErrorEvent() { this(null); }
        public FootprintsSubmitErrorEvent(String data) {
            super(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, data);
        }
    }

    public static class TestEventsSubmitErrorEvent extends StringDataEvents.StringDataEvent {
        public TestEventsSubmitErrorEvent() { this(null);}
        public TestEventsSubmitErrorEvent(String data) {
            super(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, data);
        }
    }

    public static class ExternalDataSubmitErrorEvent extends StringDataEvents.StringDataEvent {
        public ExternalDataSubmitErrorEvent() { this(null); }
        public ExternalDataSubmitErrorEvent(String data) {
            super(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, data);
        }
    }

    /**
     * Lombok adds a getter and setter for data, and callSuper makes equals and hashCode also
     * compare the AgentEvent fields, so same data alone never makes two events equal.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public abstract static class StringDataEvent extends AgentEvent {

        private String data;

        /**
         * Leaves data null; only the event code is set.
         */
        protected StringDataEvent(AgentEventCode type) {
            this(type, null);
        }

        protected StringDataEvent(AgentEventCode type, String data) {
            super(type);
            this.data = data;
        }

        @Override
        public String toString() {
            // With data "disk full" this yields "(<attrs>, data='disk full')"; null data prints as
            // data='null', because %s renders null as "null".
            return String.format("(%s, data='%s')", toStringAttrs(), data);
        }

    }

}
