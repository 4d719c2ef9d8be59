package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.InputArgs;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.NoInputHttpRequestTask;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.NoInputScheduledHttpRequestSender;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;


/**
 * This class is responsible for sending the footprints to the sl-backend in a separate thread.
 * It maintains a queue with the packets waiting to be sent.
 */
@Data
public class FootprintsSendDispatcher implements NoInputScheduledHttpRequestSender {

    private static Logger LOG = LogFactory.getLogger(FootprintsSendDispatcher.class);

    private SizeLimitedQueue queue;

    private ConfigurationData configuration;

    private SendTask sendTask;

    private FootprintsServiceProxyHandler fpsServiceProxy;

    private volatile boolean footprintsDropConfigurationNotified = false;

    public FootprintsSendDispatcher(ConfigurationData configuration) {
        this(configuration, new FootprintsServiceProxyHandler(configuration));
        this.sendTask = new SendTask(this);
    }

    protected FootprintsSendDispatcher(ConfigurationData configuration, FootprintsServiceProxyHandler ftpsServiceProxy, int sendAwaitIntervalMillis) {
        this(configuration, ftpsServiceProxy);
        this.sendTask = new SendTask(this, sendAwaitIntervalMillis );
    }

    private FootprintsSendDispatcher(ConfigurationData configuration, FootprintsServiceProxyHandler ftpsServiceProxy) {
        this.configuration = configuration;
        this.fpsServiceProxy = ftpsServiceProxy;
        this.queue = new SizeLimitedQueue(configuration.getFootprintsSettings().getFootprintsQueueThresholdBytes());
    }

    /**
     * Enqueue the packet for sending: if the queue has room, add the packet to it and start the
     * send task, which sends the queued packets; otherwise the packet is dropped and a queue
     * overflow warning is reported.
     *
     * <p>
     * Concurrency - thread safe.
     * Can be called from footprints buffer class.
     */
    public synchronized void enqueuePacket(ExecutionAndPacket packet) {
        // When sending is disabled the packet is dropped before the queue-size check, so it does
        // not count as an overflow.
        if (tryHandleSendFootprintsDisable(packet)) return;

        // The queue holds at most footprintsQueueThresholdBytes of packets.
        if (queue.addPacket(packet)) {
            sendTask.start();
        } else {
            CockpitNotifier.notifyQueueFull(packet.getExecution());
        }

        // Allow warning message on next time when sendFootprints property is false
        footprintsDropConfigurationNotified = false;
    }

    public synchronized void enqueueAndSendAll(ExecutionAndPacket executionPacket) {
        if (tryHandleSendFootprintsDisable(executionPacket)) return;
        LOG.info("Sending all packets in queue in this thread...");

        // On shutdown the new packet is sent first, before older queued ones, all in the caller's
        // thread and under this lock.
        fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());

        while (!queue.isEmpty()) {
            executionPacket = queue.poll();
            LOG.info("Sending a packet from the queue ...");

            fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());
        }
    }

    protected boolean tryHandleSendFootprintsDisable(ExecutionAndPacket packet) {
        if (!configuration.isSendFootprints()) {
            LOG.info("Dropping footrpints due to configuration:'{}'=false", "sl.sendFootprints");
            // Ensure cockpit message is sent once per change of sendFootprints from TRUE to FALSE
            if (!footprintsDropConfigurationNotified) {
                CockpitNotifier.notifyFootprintsSendDisable(packet.getExecution());
                footprintsDropConfigurationNotified = true;
            }
            return true;
        }
        return false;
    }

    public synchronized boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    /**
     * Concurrency - thread safe.
     * Can be called from footprints buffer class.
     */
    public synchronized void onConfigurationChanged(ConfigurationData configuration) {
        this.configuration = configuration;
        queue.onConfigurationChanged(configuration);
    }

    @Override
    public void sendRequest(InputArgs.NoInputArgs input) {
        // This runs on the send task thread without this object's lock, while enqueue methods
        // change the queue under the lock.
        if (!queue.isEmpty()) {
            ExecutionAndPacket executionPacket = queue.poll();
            LOG.info("Sending a packet from the queue ...");
            // Each run sends one packet and restarts the task if more remain, so packets go out
            // one per task run in queue order.
            fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());

            if (!queue.isEmpty()) {
                // The queue is not empty, restart the send task in order to send the remaining packets.
                this.sendTask.start();
            }
        } else {
            LOG.info("No packets in queue");
        }
    }

    static class SendTask extends NoInputHttpRequestTask<FootprintsSendDispatcher> {

        public SendTask(FootprintsSendDispatcher dispatcher) {
            super(dispatcher);
        }

        protected SendTask(FootprintsSendDispatcher dispatcher, int awaitMsecs) {
            super(dispatcher, awaitMsecs);
        }

        @Override
        public String getName() {
            return "fps-dispatch";
        }
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ExecutionAndPacket {

        private ExecutionDescriptor execution;

        private FootprintsPacket footprintsPacket;

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }

    }
}
