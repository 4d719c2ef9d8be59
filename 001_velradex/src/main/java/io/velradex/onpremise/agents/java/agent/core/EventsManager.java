/*
 * Buffers events in an EventsQueue and delivers them through an EventQueueSender. start registers
 * a queue-full callback that triggers an immediate send. It also installs a sender listener that
 * always allows sending and prints a user error when delivery fails during shutdown. Configuration
 * changes reach the sender and set the queue's maximum item count. The manager also records
 * whether an ExecutionEndEvent has been pushed.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.ExecutionEndEvent;
import io.velradex.onpremise.agents.java.agent.core.services.EventQueueSender;
import io.velradex.onpremise.agents.java.agent.core.services.IQueueSenderEvents;

public class EventsManager implements IConfigurationListener {

	private final EventsQueue eventsQueue;
	private final EventQueueSender eventsQueueSender;
	private UserMessageHelper userMessageHelper;
	private final ILogger log;

	private boolean isExecutionEndPushed = false;

	public EventsManager(EventsQueue eventsQueue, EventQueueSender eventsQueueSender, ILogger log,
			UserMessageHelper userMessageHelper) {
		this.eventsQueue = eventsQueue;
		this.eventsQueueSender = eventsQueueSender;
		this.log = log;
		this.userMessageHelper = userMessageHelper;
	}
	
	public void pushEvent(BaseEvent event) {
		log.info("Pushing event: '{}'", event);
		
		eventsQueue.enqueueEvent(event);

		if (event instanceof ExecutionEndEvent) {
			// Set once and never cleared, so it reports whether an execution end was ever pushed,
			// even if sending failed.
			this.isExecutionEndPushed = true;
		}
	}

	public void start() {

		log.info("Starting");

		eventsQueue.addOnQueueFull(onQueueIsFull);

		IQueueSenderEvents queueSenderEventsListener = createQueueSenderEventsListener();
		eventsQueueSender.setEventListener(queueSenderEventsListener);
		eventsQueueSender.start();
	}

	public void shutDown() {
		log.info("Shutting down");

		eventsQueueSender.shutdown();
	}

	public void sendAll() {
		eventsQueueSender.send();
	}

	/**
	 * The integer from the queue is not used; every full notification triggers a send.
	 */
	private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>() {
		@Override
		public void execute(Integer arg) {
			eventsQueueSender.send();
		}
	};
	
	private IQueueSenderEvents createQueueSenderEventsListener() {
		return new IQueueSenderEvents() {

			
			@Override
			public boolean onBeforeSend() {
				// Always true, so this listener never stops a send.
				return true;
			}
			
			@Override
			public void onFailedToSendDataDuringShutdown() {
				userMessageHelper.printError("Failed to send events during shutdown.");
			}		
		};
	}
	
	public boolean isExecutionEndPushed() {
		return isExecutionEndPushed;
	}

	@Override
	public void onConfigurationChanged(ConfigurationData configuration) {
		// Events
		eventsQueueSender.onConfigurationChanged(configuration);
		eventsQueue.setMaxItemsInQueue(
				configuration.getMaxItemsInQueue());		
	}
}
