/*
 * Git-related agent events: version and configuration reports carry one String through
 * StringDataEvent, while info, warning, error and debug reports carry a List<String> through
 * GitMessageEvent. Each subclass only fixes its code: 2501 and 2502 for the strings, and 2500,
 * 3500 and 4500 for the lists, which sit in the message, warning and error ranges of
 * AgentEventCode, with debug at 5500.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.List;

public class GitEvents {


    public static class GitVersionEvent extends StringDataEvents.StringDataEvent {
        public GitVersionEvent() {
            this(null);
        }

        public GitVersionEvent(String data) {
            super(AgentEventCode.GIT_VERSION, data);
        }
    }

    public static class GitConfigurationEvent extends StringDataEvents.StringDataEvent {
        public GitConfigurationEvent() {
            this(null);
        }

        public GitConfigurationEvent(String data) {
            super(AgentEventCode.GIT_CONFIGURATION, data);
        }
    }

    public static class GitInfoEvent extends GitMessageEvent {
        public GitInfoEvent() {
            this(null);
        }

        public GitInfoEvent(List<String> data) {
            super(AgentEventCode.GIT_INFO, data);
        }
    }

    public static class GitWarningEvent extends GitMessageEvent {
        public GitWarningEvent() {
            this(null);
        }

        public GitWarningEvent(List<String> data) {
            super(AgentEventCode.GIT_WARNING, data);
        }
    }

    public static class GitErrorEvent extends GitMessageEvent {
        public GitErrorEvent() {
            this(null);
        }

        public GitErrorEvent(List<String> data) {
            super(AgentEventCode.GIT_ERROR, data);
        }
    }

    public static class GitDebugEvent extends GitMessageEvent {
        public GitDebugEvent() {
            this(null);
        }

        public GitDebugEvent(List<String> data) {
            super(AgentEventCode.GIT_DEBUG, data);
        }
    }

    /**
     * No timestamp overload exists here, so list events always take their time from the
     * System.currentTimeMillis() call in AgentEvent's type constructor.
     */
    public static abstract class GitMessageEvent extends AgentDataEvent<List<String>> {



        protected GitMessageEvent(AgentEventCode type, List<String> data) {
            super(type, data);
        }

        /**
         * Quotes the list's own toString, so data ["a", "b"] prints as data='[a, b]' and null data
         * prints as data='null'.
         */
        public String toString() {
            return String.format("(%s, data='%s')", toStringAttrs(), getData());
        }
    }
}
