/*
 * Two event types report whether an anonymous execution was found, each carrying an
 * ExecutionDescriptor payload through the shared abstract AnonymousExecutionEvent. The concrete
 * classes only fix the event code, ANONYMOUS_EXECUTION_FOUND (1006) or
 * ANONYMOUS_EXECUTION_NOT_FOUND (1007), which match their registered names in AgentEvent. The base
 * class forwards the code, the descriptor and an optional timestamp to AgentDataEvent.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

public class AnonymousExecutionEvents {


    public static class AnonymousExecutionFoundEvent extends AnonymousExecutionEvent {
        public AnonymousExecutionFoundEvent() {
            // The no-argument form leaves the descriptor null, so Jackson can create the event and
            // then set data through its setter.
            this(null);
        }

        public AnonymousExecutionFoundEvent(ExecutionDescriptor executionData) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_FOUND, executionData);
        }

        public AnonymousExecutionFoundEvent(ExecutionDescriptor executionData, long currentTimeMs) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_FOUND, executionData, currentTimeMs);
        }

    }

    public static class AnonymousExecutionNotFoundEvent extends AnonymousExecutionEvent {
        public AnonymousExecutionNotFoundEvent() {
            this(null);
        }

        public AnonymousExecutionNotFoundEvent(ExecutionDescriptor executionData) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND, executionData);
        }

        public AnonymousExecutionNotFoundEvent(ExecutionDescriptor executionData, long currentTimeMs) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND, executionData, currentTimeMs);
        }

    }

    /**
     * Abstract with protected constructors, so only subclasses that fix a code can be
     * instantiated.
     */
    public static abstract class AnonymousExecutionEvent extends AgentDataEvent<ExecutionDescriptor> {

        protected AnonymousExecutionEvent(AgentEventCode eventCode, ExecutionDescriptor executionData) {
            super(eventCode, executionData);
        }

        protected AnonymousExecutionEvent(AgentEventCode eventCode, ExecutionDescriptor executionData, long currentTimeMs) {
            super(eventCode, executionData, currentTimeMs);
        }

    }
}
