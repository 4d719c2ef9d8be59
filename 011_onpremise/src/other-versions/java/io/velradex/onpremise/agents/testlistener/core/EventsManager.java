/*
 * Connects the events queue with its sender: pushEvent only enqueues, and the sender submits the
 * queued events, also on demand when the queue reports it is full or when sendAll is called. start
 * wires the queue-full callback, attaches a listener that reports failed shutdown sends to the
 * console, and starts the sender, so it must run before sends are expected. Configuration changes
 * are forwarded to the sender and update the queue capacity. When no active execution is found,
 * the sender is told that the execution ended for the configured test stage.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.core.ActiveExecutionListener;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.IQueueSenderEvents;

public class EventsManager implements ConfigurationListener,ActiveExecutionListener
{
	private static Logger LOG = LogFactory.getLogger(EventsManager.class);
	
	private final EventsQueue eventsQueue;
    private final EventQueueSender eventsQueueSender;
    
    /**
     * Used only for the test stage in onExecutionNotFound; onConfigurationChanged does not replace
     * it, so that stage is the one from construction.
     */
    private ConfigurationData configurationData;
	
	public EventsManager(ConfigurationData configurationData,
						EventsQueue eventsQueue, EventQueueSender eventsQueueSender)
	{
	    this.configurationData=configurationData;
		this.eventsQueue = eventsQueue;
		this.eventsQueueSender = eventsQueueSender;
	}

	public void pushEvent(BaseEvent event)
	{
		LOG.info("Pushing event: '{}'", event);
		eventsQueue.enqueueEvent(event);
	}
	
	public void start()
	{
		LOG.info("Starting");
		// The full-queue callback is attached here, not in the constructor, so before start a full
		// queue does not start a send.
		eventsQueue.addOnQueueFull(onQueueIsFull);
        IQueueSenderEvents queueSenderEventsListener = createQueueSenderEventsListener();
	    eventsQueueSender.setEventListener(queueSenderEventsListener);
		eventsQueueSender.start();
	}
	
	public void shutDown()
	{
		LOG.info("Shutting down");
		eventsQueueSender.shutdown();
	}

	public void sendAll()
	{
		eventsQueueSender.execute();
	}
	
	/**
	 * The Integer argument is ignored; a full queue always starts an immediate send to make room.
	 */
	private SingleProcedure<Integer> onQueueIsFull =
			new SingleProcedure<Integer>()
		    {
		        @Override
		        public void execute(Integer arg)
		        {
		        	eventsQueueSender.execute();
		        }
		    };

    private IQueueSenderEvents createQueueSenderEventsListener()
    {
        return new IQueueSenderEvents()
        {
            @Override
            public boolean onBeforeSend()
            {
                // Always returns true, so this listener never holds back a send.
                return true;
            }

            @Override
            public void onFailedToSendDataDuringShutdown()
            {
                ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
                consoleLog.error("Failed to send events during shutdown.");
            }
        };
    }

    @Override
	public void onConfigurationChanged(ConfigurationData configuration)
	{
		LOG.info("configuration was updated");
		eventsQueueSender.onConfigurationChanged(configuration);
		// Capacity follows the new configuration, while the enabled state set at construction is
		// not touched here.
		eventsQueue.setMaxItemsInQueue(configuration.getMaxItemsInQueue());
	}

    @Override
    public void onExecutionFound(ExecutionData executionData)
    {
        //not relevant
    }

    @Override
    public void onExecutionNotFound()
    {
        eventsQueueSender.onExecutionEnded(configurationData.getTestStage());
    }
}
