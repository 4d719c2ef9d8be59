package io.velradex.onpremise.agents.java.agent.core.services;

/**
 * Callbacks that let the queue sender ask whether to send and report failures.
 */
public interface IQueueSenderEvents
{
    /**
     * Called every time before sending data. It enables / disables sending
     *
     * @return boolean designating whether to proceed to sending data or not
     */
    boolean onBeforeSend();

    /**
     * Called when we failed to send data. This is intended to be used during shutdown.
     */
    void onFailedToSendDataDuringShutdown();
}
