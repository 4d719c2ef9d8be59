/*
 * Drains an events queue and submits its contents through the events service proxy, either on each
 * watchdog tick, on demand through send, or a final time during shutdown. All three paths run the
 * same submitData procedure, and the atomic isSending flag lets only one run proceed at a time;
 * other callers return at once. A failed submission is re-queued after a delay, dropped when the
 * queue is full, or retried once during shutdown, after which a registered listener is told of the
 * failure. shutdown stops the watchdog, runs a last submit, then polls until any run in progress
 * finishes.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ThreadUtils;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.IQueueSenderEvents;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventQueueSender
{
	private static Logger LOG = LogFactory.getLogger(EventQueueSender.class);
	
	private EventsQueue eventsQueue;
	private EventsServiceProxy eventsServiceProxy;

	private Watchdog watchdog;
	/**
	 * Set once by shutdown; it switches failed-submit handling from re-queueing to a single final
	 * retry.
	 */
	private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
	/**
	 * Guard shared by every caller of submitData; true only while a run is in progress.
	 */
	private AtomicBoolean isSending = new AtomicBoolean(false);
	private ErrorsManager errorsManager;
	/**
	 * Counts wait-loop polls so the wait message is logged once per ten polls, about once a second
	 * at 100 ms each.
	 */
	private int waitForAllDataToBeSentLogsCounter = 0;
	private IQueueSenderEvents eventListener;
	
	private final int RETRY_DELAY_IN_MILLISECONDS = 5000;
	private final int REQUEUE_DELAY_IN_MILLISECONDS = 2000;
	
	public EventQueueSender(EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy, Watchdog watchdog, ErrorsManager errorsManager)
	{
		this.eventsQueue = eventsQueue;
		this.eventsServiceProxy = eventsServiceProxy;
		this.watchdog = watchdog;
		// Registered in the constructor, so the handler is already in place when start starts the
		// watchdog.
		watchdog.addOnDoWorkHandler(submitData);
		this.errorsManager = errorsManager;
	}
	
	public void shutdown()
	{
	    LOG.info("EventQueueSender.shutdown - Flushing events and sending all data. ");
		isShuttingDown.set(true);
		watchdog.stop();
		// If another run is active, this call returns at once and the wait below covers that run
		// instead.
		submitData.execute();
		waitForAllDataToBeSentBeforeShutdown();	
	}
	
	/**
	 * Polls every 100 ms with no time limit and returns as soon as isSending is false.
	 */
	private void waitForAllDataToBeSentBeforeShutdown()
	{
	    while (true)
	    {
	        if (isSending.get() == false)
            {
                LOG.info("waitForAllDataToBeSentBeforeShutdown - No need to wait since the sending thread is done.");
                return;
            }
	        if (waitForAllDataToBeSentLogsCounter % 10 == 0)
	        {
	        	LOG.info("waitForAllDataToBeSentBeforeShutdown - Sending previous data. Wait and loop.");
	        }
	        waitForAllDataToBeSentLogsCounter++;
	        ThreadUtils.sleepMillis(100);
	    }
	}
	
	public void start()
	{
		LOG.info("EventQueueSender started.");
		watchdog.start();
	}
	
	// This isn't a scheduled operation.
	public void send()
	{
		// Shares the isSending guard with the watchdog, so a call during an active run returns
		// without sending anything.
		submitData.execute();
	}
		
	private Procedure submitData = new Procedure()
	{
		@Override
		public void execute()
		{
            // If we're already sending, it is OK to drop the follow-up attempt.
            boolean isAlreadySending = isSending.getAndSet(true);
            if (isAlreadySending == true)
            {
            	LOG.info("Already sending. No need to send another set of items.");
                return;
            }
            
            // Always reset the sending flag, whatever happens below.
            try
            {
	    		// Loops until the queue is empty or a failed submit meets a full queue, so events
	    		// added during a send go out in the same run.
	    		while (true)
	    		{
		            List<BaseEvent> events = eventsQueue.getQueueContentsAndEmptyQueue();
		            if ((events == null) || (events.size() == 0))
		            {
		            	// Nothing to send.
		            	LOG.info("submitData. Nothing to send - queue is empty.");
		    			return;
		            }
		            
		            boolean sendSucceeded = eventsServiceProxy.submitEvents(events);
		            if (sendSucceeded)
		            {
		            	continue;
		            }
		            else if (eventsQueue.isQueueFull())
		            {
		            	// The failed batch was already taken out of the queue and is not
		            	// re-queued, so it is not sent again.
		            	LOG.error("The queue is full -- dropping events after a failed submission");
		            	break;
		            }
		            else
		            {
		            	if (isShuttingDown.get() == false)
		            	{
			            	// Not shutting down: back off -- wait a little and then 
    		                // re-submit the events to the queue, so they are sent again
    		                // on the next round of the loop.	            	
    		                LOG.error("Waiting {} milliseconds and then re-queuing events after failed submission", REQUEUE_DELAY_IN_MILLISECONDS);
	    		            ThreadUtils.sleepMillis(REQUEUE_DELAY_IN_MILLISECONDS);
    		                eventsQueue.requeueEvents(events);
    		                continue;
		            	}
		            	else
		            	{
		            		// Shutting down: don't re-queue, just try to send the
		            		// same events one last time.
			                LOG.error("Not re-queuing events after failed submissions -- system is in the process of shutting down. "
                            + "Waiting {} milliseconds and then trying to send the same events one last time.", RETRY_DELAY_IN_MILLISECONDS);	            			
                            ThreadUtils.sleepMillis(RETRY_DELAY_IN_MILLISECONDS);
	            			// Whatever the outcome, the loop then goes on to the next batch in the
	            			// queue and returns once the queue is empty.
	            			sendSucceeded = eventsServiceProxy.submitEvents(events);
	            			if (sendSucceeded == false)
	            			{
	            				fireFailedToSendDataDuringShutdown();
	            			}
		            	}
		            }
	    		}
            }
            finally
            {
            	isSending.set(false);
            }
		}
	};
	
	public IQueueSenderEvents getEventListener() {
		return eventListener;
	}

	public void setEventListener(IQueueSenderEvents eventListener) 
	{
		this.eventListener = eventListener;
	}
	
	/**
	 * Listener errors are logged and swallowed so they do not escape submitData.
	 */
	private void fireFailedToSendDataDuringShutdown()
	{
		try
		{
			if (eventListener != null)
			{
				eventListener.onFailedToSendDataDuringShutdown();
			}
		}
		catch (Exception exc)
		{
			LOG.error("Error in 'onFailedToSendDataDuringShutdown' event. Error: ", exc);
		}
	}

	/**
	 * Forwards only to the proxy; EventsManager updates the queue capacity itself.
	 */
	public void onConfigurationChanged(ConfigurationData configurationData) {
		this.eventsServiceProxy.onConfigurationChanged(configurationData);
	}
}
