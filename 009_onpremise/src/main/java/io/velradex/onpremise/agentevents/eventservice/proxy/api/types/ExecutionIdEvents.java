/*
 * Defines the two agent events that carry an execution id as string data, one for creation and one
 * for deletion. Each class only fixes its event code and passes the data, and optionally a
 * timestamp, up to StringDataEvent.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class ExecutionIdEvents
{
    public static class ExecutionIdCreatedEvent extends StringDataEvents.StringDataEvent
    {
        public ExecutionIdCreatedEvent()
        {
            // The no-argument form delegates with null data, so the event code is still set when
            // no payload is supplied.
            this(null);
        }

        public ExecutionIdCreatedEvent(String data)
        {
            super(AgentEventCode.EXECUTION_ID_CREATED, data);
        }

        public ExecutionIdCreatedEvent(String data, long currentTimeMs)
        {
            super(AgentEventCode.EXECUTION_ID_CREATED, data, currentTimeMs);
        }
    }

    public static class ExecutionIdDeletedEvent extends StringDataEvents.StringDataEvent
    {
        public ExecutionIdDeletedEvent()
        {
            this(null);
        }

        public ExecutionIdDeletedEvent(String data)
        {
            super(AgentEventCode.EXECUTION_ID_DELETED, data);
        }

        public ExecutionIdDeletedEvent(String data, long currentTimeMs)
        {
            super(AgentEventCode.EXECUTION_ID_DELETED, data, currentTimeMs);
        }
    }
}
