/*
 * Buffers footprints packets, each paired with its execution, and sends them through a proxy
 * handler. enqueuePacket adds to a bounded queue and starts a SendTask timer. When the timer
 * fires, sendHeadPacket sends one packet and re-arms the timer while packets remain.
 * enqueueAndSendAll sends synchronously in the caller's thread and then drains the queue. Every
 * method that touches the queue is synchronized on the dispatcher, so the timer thread and callers
 * never interleave. When configuration disables sending, packets are dropped and the cockpit is
 * told once until sending is enabled again.
 */
package io.velradex.onpremise.agents.testlistener.core.footprints.dispatcher;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.TimeoutTimer;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Manages sending of footprints packets to the backend
 *
 */
public class FootprintsSendDispatcher
{
    private static Logger LOG = LogFactory.getLogger(FootprintsSendDispatcher.class);
    private static int DEFAULT_SEND_AWAIT_INTERVAL_MILLIS = 100;

    private LinkedList<ExecutionAndPacket> queue;
    private ConfigurationData configuration;
    private SendTask sendTask;
    private FootprintsServiceProxyHandler fpsServiceProxy;
    /**
     * Volatile because it is read and written both inside and outside synchronized methods. It is
     * set after the disabled-drop notice is sent and cleared by the next enabled enqueue.
     */
    private volatile boolean footprintsDropConfigurationNotified = false;

    public FootprintsSendDispatcher(ConfigurationData configuration)
    {
        this(configuration,
                new FootprintsServiceProxyHandler(configuration),
                DEFAULT_SEND_AWAIT_INTERVAL_MILLIS);
    }

    /**
     * Lets a proxy and timer interval be supplied. The public constructor uses a new proxy and 100
     * ms.
     */
    protected FootprintsSendDispatcher(ConfigurationData configuration,
                                       FootprintsServiceProxyHandler ftpsServiceProxy,
                                       int sendAwaitIntervalMillis)
    {
        this.configuration = configuration;

        this.fpsServiceProxy = ftpsServiceProxy;
        this.queue = new LinkedList<>();
        // Created once and restarted through start() after enqueues and after partial drains.
        this.sendTask = new SendTask(this, sendAwaitIntervalMillis);
    }


    public synchronized void enqueuePacket(ExecutionAndPacket packet)
    {
        if(this.tryHandleSendFootprintsDisable(packet))
        {
            return;
        }

        // Capacity is read from the current configuration on each call, so a swapped configuration
        // applies from the next enqueue. With a size of 10 and 10 packets queued, the 11th packet
        // is discarded.
        if(queue.size() < configuration.getFootprintsSettings().getFootprintsQueueSize())
        {
            queue.add(packet);
            sendTask.start();
        }
        else
        {
            // The packet is not kept; only the cockpit notification records the loss.
            CockpitNotifier.notifyQueueFull(packet.getExecution());
        }
        // Send footprints was enabled
        footprintsDropConfigurationNotified = false;
    }

    public synchronized void enqueueAndSendAll(ExecutionAndPacket executionPacket)
    {
        if(this.tryHandleSendFootprintsDisable(executionPacket))
        {
            return;
        }

        LOG.info("Sending all packets in queue in this thread...");
        // The given packet goes out ahead of older queued ones, is never queued, and ignores the
        // capacity limit.
        fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());

        // Drains in FIFO order while holding the lock, so a timer firing during this waits and
        // then finds the queue empty.
        while(!queue.isEmpty())
        {
            executionPacket = queue.poll();
            LOG.info("Sending a packet from the queue ...");
            fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());
        }
    }

    /**
     * A true result means the caller must drop the packet.
     */
    protected boolean tryHandleSendFootprintsDisable(ExecutionAndPacket packet)
    {
        // Send footprints is disabled
        if(!configuration.isSendFootprints())
        {
            LOG.info("Dropping footrpints due to configuration:'{}'=false", "sl.sendFootprints");
            // Print notification to cockpit that we dropped footprints due to SEND_FOOTPRINTS setting
            if(!footprintsDropConfigurationNotified)
            {
                CockpitNotifier.notifyFootprintsSendDisable(packet.getExecution());
                // Once notification was sent. set flag to not send to cockpit again
                footprintsDropConfigurationNotified = true;
            }

            return true;
        }

        return false;
    }

    public synchronized boolean isQueueEmpty()
    {
        return this.queue.isEmpty();
    }

    /**
     * Queued packets are kept; only later capacity and enable checks see the new values.
     */
    public synchronized void onConfigurationChanged(ConfigurationData configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Sends one packet per timer firing, so three queued packets need three firings. The timer is
     * re-armed only while more remain.
     */
    protected synchronized void sendHeadPacket()
    {
        if(!queue.isEmpty())
        {
            ExecutionAndPacket executionPacket = queue.poll();
            LOG.info("Sending a packet from the queue ...");
            fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());
            if(!queue.isEmpty())
            {
                sendTask.start();
            }
        }
        else
        {
            LOG.info("No packets in queue");
        }
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ExecutionAndPacket
    {
        private ExecutionDescriptor execution;
        private FootprintsPacket footprintsPacket;

        @Override
        public String toString()
        {
            // Serializes the execution and the full packet, so log output can be large.
            return JsonObjectMapper.toJson(this);
        }
    }


    static class SendTask extends TimeoutTimer
    {
        private FootprintsSendDispatcher dispatcher;

        public SendTask(FootprintsSendDispatcher dispatcher, int awaitMillis)
        {
            super(awaitMillis, TimeUnit.MILLISECONDS);
            this.dispatcher = dispatcher;
        }

        @Override
        public void run()
        {
            // Goes through the synchronized sendHeadPacket, so the timer thread shares the
            // dispatcher's lock.
            this.dispatcher.sendHeadPacket();
        }

        @Override
        public String getName()
        {
            return "fps-dispatch";
        }
    }

}
