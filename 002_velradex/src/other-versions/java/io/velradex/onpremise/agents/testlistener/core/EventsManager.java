/*
 * Wraps an events queue and its sender: callers push events into the queue, and the sender
 * delivers them on its own schedule, when the queue reports it is full, or on sendAll. start
 * registers the full-queue trigger and a listener that reports shutdown send failures to the
 * console, then starts the sender; shutDown hands the final flush to the sender.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.IQueueSenderEvents;

public class EventsManager  implements IConfigurationListener
{
	private static Logger LOG = LogFactory.getLogger(EventsManager.class);
	
	private final EventsQueue eventsQueue;
	private final EventQueueSender eventsQueueSender;
	
	public EventsManager(EventsQueue eventsQueue, EventQueueSender eventsQueueSender)
	{
		this.eventsQueue = eventsQueue;
		this.eventsQueueSender = eventsQueueSender;
	}
	
	public void pushEvent(BaseEvent event)
	{
		LOG.info("Pushing event: '{}'", event);
		// Only enqueues; delivery is left to the sender.
		eventsQueue.enqueueEvent(event);
	}

	public void start()
	{
		LOG.info("Starting");
		// A full queue triggers an immediate send instead of waiting for the sender's next tick.
		this.eventsQueue.addOnQueueFull(onQueueIsFull);
		IQueueSenderEvents queueSenderEventsListener = createQueueSenderEventsListener();
		// The listener is set before the sender starts, so failures from its first run are already
		// reported.
		eventsQueueSender.setEventListener(queueSenderEventsListener);
		this.eventsQueueSender.start();
	}
	
	public void shutDown()
	{
		LOG.info("Shutting down");
		eventsQueueSender.shutdown();
	}
	
	public void sendAll()
	{
		eventsQueueSender.send();
	}

	private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>()
	{
		@Override
		public void execute(Integer arg)
		{
			eventsQueueSender.send();		
		}
	};
	
	private IQueueSenderEvents createQueueSenderEventsListener()
	{
		return new IQueueSenderEvents()
		{
			@Override
			public boolean onBeforeSend()
			{
				// Sending is never blocked.
				return true;
			}
			
			@Override
			public void onFailedToSendDataDuringShutdown()
			{
				// Reported through a console logger rather than the class logger.
				ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
				consoleLog.error("Failed to send events during shutdown.");
			}
		};
	}

	@Override
	public void onConfigurationChanged(ConfigurationData configuration) 
	{
		this.eventsQueueSender.onConfigurationChanged(configuration);
		// Pushes the new capacity to the queue, while the sender forwards the rest of the
		// configuration to its proxy.
		this.eventsQueue.setMaxItemsInQueue(configuration.getMaxItemsInQueue());
	}
}
