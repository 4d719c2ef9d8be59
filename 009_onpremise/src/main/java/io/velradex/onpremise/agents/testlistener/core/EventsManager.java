/*
 * Buffers test events in a queue and drives an EventQueueSender that delivers them. pushEvent
 * enqueues each event and also hands it to the Otel wrapper. The sender then sends the queue on
 * its own schedule, when the queue reports it is full, or when sendAll is called. start must run
 * first, because it registers the full-queue callback and the sender listener and then starts the
 * sender. Configuration changes and the end of an active execution are passed on to the sender.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.java.footprints.core.ActiveExecutionListener;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.java.agent.core.services.IQueueSenderEvents;

/**
 * Handle test events registration, queue the events,
 * and react when the queue is full.
 *
 */
public class EventsManager implements ConfigurationListener<TestListenerConfiguration>, ActiveExecutionListener {

    private static Logger LOG = LogFactory.getLogger(EventsManager.class);

    private final EventsQueue eventsQueue;
    private final EventQueueSender eventsQueueSender;
    private TestListenerConfiguration configurationData;

    public EventsManager(TestListenerConfiguration configurationData, EventsQueue eventsQueue, EventQueueSender eventsQueueSender) {
        this.configurationData = configurationData;
        this.eventsQueue = eventsQueue;
        this.eventsQueueSender = eventsQueueSender;
    }

    /**
     * Enqueues first, then forwards the event to the Otel wrapper with the configuration captured
     * at construction.
     */
    public void pushEvent(BaseEvent event) {
        LOG.info("Pushing event: '{}'", event);
        eventsQueue.enqueueEvent(event);
        OtelTestHandlerWrapper.pushOtelEvent(event, configurationData);
    }

    public void start() {
        LOG.info("Starting");
        eventsQueue.addOnQueueFull(onQueueIsFull);

        IQueueSenderEvents queueSenderEventsListener = createQueueSenderEventsListener();
        this.eventsQueueSender.setEventListener(queueSenderEventsListener);

        this.eventsQueueSender.start();
    }

    public void shutDown() {
        LOG.info("Shutting down");
        this.eventsQueueSender.shutdown();
    }

    public void sendAll() {
        this.eventsQueueSender.execute();
    }


    /**
     * Runs when the queue reports it is full. The Integer argument is ignored and the sender is
     * asked to send right away. As a field initialiser it exists before the constructor body runs,
     * so it is ready when start registers it.
     */
    private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>() {
        @Override
        public void execute(Integer arg) {
            eventsQueueSender.execute();
        }
    };

    private IQueueSenderEvents createQueueSenderEventsListener() {
        return new IQueueSenderEvents() {

            @Override
            public boolean onBeforeSend() {
                // Returning true lets every send go ahead.
                return true;
            }

            @Override
            public void onFailedToSendDataDuringShutdown() {
                // The failure is reported through a newly created console logger rather than the
                // class logger.
                ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
                consoleLog.error("Failed to send events during shutdown.");
            }
        };
    }

    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");
        eventsQueueSender.onConfigurationChanged(configuration);
        // The sender receives the whole new configuration, while the queue only takes its new
        // capacity from it.
        eventsQueue.setMaxItemsInQueue(configuration.getMaxItemsInQueue());
    }

    @Override
    public void onExecutionFound(ExecutionData executionData) {
    }

    @Override
    public void onExecutionNotFound() {
        // The stage passed here comes from the configuration given to the constructor.
        eventsQueueSender.onExecutionEnded(configurationData.getTestStage());
    }


}
