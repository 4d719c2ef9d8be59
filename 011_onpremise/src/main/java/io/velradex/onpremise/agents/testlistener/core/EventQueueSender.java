/*
 * Collects queued test events and submits them to the events service in batches, as a QueueSender
 * subclass built with a watchdog, an item label and a submission error code. sendData repeatedly
 * takes and clears the whole queue, submits that batch through the service proxy, and gives a
 * failed batch to the inherited handleSendFailure. Its loop stops on the first empty or null take.
 * resendDataOnShutdown makes a single submission attempt and, if it fails, notifies the optional
 * event listener instead of retrying.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.commons.queues.QueueSender;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;
import io.velradex.onpremise.agents.java.agent.core.services.IQueueSenderEvents;

import java.util.List;

public class EventQueueSender extends QueueSender<BaseEvent, EventsQueue, TestListenerConfiguration, EventsServiceProxy>
{
    private static Logger LOG = LogFactory.getLogger(EventQueueSender.class);

    /**
     * Label for this sender's items, given to the base class together with the submission error
     * code.
     */
    public static final String TESTEVENTS_ITEM = "test events";
    
	/**
	 * Optional listener; it stays null until setEventListener is called, and every use checks for
	 * null.
	 */
	private IQueueSenderEvents eventListener; 

    public EventQueueSender(EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy, Watchdog watchdog)
    {
        super(eventsQueue, eventsServiceProxy, watchdog, TESTEVENTS_ITEM, AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR);
    }
    
    public IQueueSenderEvents getEventListener()
    {
        return eventListener;
    }

    public void setEventListener(IQueueSenderEvents eventListener)
    {
        this.eventListener = eventListener;
    }
    
    /**
     * Any exception from the listener is caught and logged here, so a faulty listener cannot break
     * the shutdown send path.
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
    	catch(Exception e)
    	{
    		LOG.error("Error in 'onFailedToSendDataDuringShutdown' event. Error: ", e);
    	}
    }
    
    @Override
    protected void sendData()
    {
        // Loops instead of sending once, so events enqueued while a batch is being submitted go
        // out in a later pass of the same call.
        while (true)
        {
            List<BaseEvent> events = this.getQueue().getQueueContentsAndEmptyQueue();
            if (events == null || events.size() == 0)
            {
                break; // end of data
            }

            // The proxy reports success as a boolean, not as an exception, so failure is handled
            // by the check below.
            boolean sendSucceeded = this.getServiceProxy().submitEvents(events, getDataSendMonitor());

            if (!sendSucceeded) {
            	handleSendFailure(events);
            }
        }
        LOG.info("submitData. Nothing to send - queue is empty.");
    }

    @Override
    protected void resendDataOnShutdown(List<BaseEvent> events) {
    	// Only one attempt is made; a failed batch is reported to the listener and is not handed
    	// to handleSendFailure.
    	boolean sendSucceeded = this.getServiceProxy().submitEvents(events, getDataSendMonitor());
        if (!sendSucceeded) {
        	fireFailedToSendDataDuringShutdown();
        }
    }
}
