/*
 * Accumulates incoming footprint requests in a size-bounded BufferData and turns its contents into
 * execution packets for the send dispatcher. A packet is built and handed over when the buffer
 * fills inside addFootprints, when the recurring flush timer fires, or when sendFinalFootprints is
 * called. The timer is started only when the first request arrives. It is cancelled around each
 * explicit send and restarted afterwards, except on shutdown, when the dispatcher sends the packet
 * and every queued one on the calling thread. Buffer state is guarded by this instance's lock,
 * which both caller threads and the timer thread take.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import lombok.Setter;

import java.util.concurrent.TimeUnit;

/**
 * Collects footprints requests into a buffer.
 * <p>
 * This buffer attempts to reach some threshold size. After the threshold was reached,
 * the buffer flushes its content to the send dispatcher queue.
 */
public class FootprintsBuffer {

    private static Logger LOG = LogFactory.getLogger(FootprintsBuffer.class);

    private BufferData data;

    private ConfigurationData configuration;

    private FootprintsSendDispatcher ftpsSendDispatcher;

    @Setter
    private BufferFlushTimer flushTimer;

    /**
     * Checked and set only inside synchronized addFootprints, so the first-footprints event and
     * the first timer start happen once per buffer.
     */
    private volatile boolean footprintsCollectStarted = false;

    public FootprintsBuffer(ConfigurationData configuration) {
        // The threshold is kept in bytes (sl.footprintsBufferThresholdMB is converted when set).
        this(configuration, new FootprintsSendDispatcher(configuration),
                configuration.getFootprintsSettings().getFootprintsBufferThresholdBytes());
        // The timer needs this instance, so it is created after delegation; the protected
        // constructor leaves flushTimer null, and its callers must supply one through the
        // generated setter before any add or send, since sendFootprints calls cancel on it.
        this.flushTimer = new BufferFlushTimer(this, configuration.getFootprintsSettings().getFootprintsSendIntervalMS());
    }

    protected FootprintsBuffer(ConfigurationData configuration, FootprintsSendDispatcher dispatcher, int bufSize) {
        this.configuration = configuration;
        this.ftpsSendDispatcher = dispatcher;
        this.data = new BufferData(bufSize);
    }

    /**
     * Concurrency - thread safe.
     * Keeps adding the request to the buffer, sending the buffer whenever it gets full.
     */
    public synchronized void addFootprints(AddFootprintsRequest request, boolean isShutdown) {
        boolean allHitsDone = false;
        while (!allHitsDone) {
            LOG.info("Processing hits input: {}, shutdown:{} ", request.toStringShort(), isShutdown);

            // A false result means part of the request is still pending, so the loop goes round
            // again and adds the rest after the full buffer has been flushed.
            allHitsDone = data.addFootprints(request);

            if (!footprintsCollectStarted) {
                notifyFirstTimeFootprints();
            }

            // Flushing here empties room for the remaining hits of the same request.
            if (data.isBufferFull()) {
                sendFootprints(isShutdown);
            }
        }
        LOG.info("All hits were added");
    }

    public synchronized void sendFinalFootprints(boolean isShutdown) {
        // Unlike the other send paths, this one converts the buffered data before sending, whether
        // or not the buffer is full.
        this.data.convertToFinalFootprints();
        sendFootprints(isShutdown);
    }

    protected void sendFootprints(boolean isShutdown) {
        this.flushTimer.cancel();
        flushToQueue(isShutdown);
        // On shutdown the timer stays cancelled, so no further timer flush is scheduled after the
        // final send.
        if (!isShutdown) {
            // Restart timer
            this.flushTimer.start();
        }
    }

    /**
     * Concurrency - thread safe.
     */
    public synchronized void onConfigurationChanged(ConfigurationData configuration) {
        this.configuration = configuration;
        // The new interval is applied to the existing timer object rather than replacing it, and
        // the dispatcher receives the same configuration.
        this.flushTimer.setIntervalMS(configuration.getFootprintsSettings().getFootprintsSendIntervalMS());
        ftpsSendDispatcher.onConfigurationChanged(configuration);
    }

    protected boolean isEmpty() {
        return this.data.isEmpty();
    }

    /**
     * Concurrency - thread safe.
     * Can be called both from the flush timer thread and from the buffer's callers.
     */
    protected synchronized void flushToQueue(boolean isShutdown) {
        // An idle timer tick or a send with nothing buffered enqueues no packet.
        if (data.isEmpty()) {
            LOG.info("Buffer is empty, nothing to send");
            return;
        }

        FootprintsSendDispatcher.ExecutionAndPacket packet = buildExecutionPacket();

        // Outside shutdown the packet goes to the dispatcher queue for its background task; on
        // shutdown the dispatcher sends it and drains its queue on this thread.
        if (!isShutdown) {
            LOG.info("Flushing buffer to queue and restarting the timer...");
            ftpsSendDispatcher.enqueuePacket(packet);
        } else {
            LOG.info("Flushing buffer to queue and sending all packets on shutdown...");
            ftpsSendDispatcher.enqueueAndSendAll(packet);
        }
    }

    protected FootprintsSendDispatcher.ExecutionAndPacket buildExecutionPacket() {
        FootprintsSendDispatcher.ExecutionAndPacket executionPacket = data.toExecutionAndPacket();
        // The packet is stamped with the current configuration's module name and with meta built
        // from the agent id, the lab id and the collect interval divided by
        // Constants.MILLIS_IN_SEC.
        executionPacket.getFootprintsPacket().setModuleName(configuration.getModuleName());
        executionPacket.getFootprintsPacket().setMeta(new FootprintsPacket.MetaData(AgentId.getAgentId(), configuration.getLabId(),
                configuration.getFootprintsSettings().getFootprintsCollectIntervalMS() / Constants.MILLIS_IN_SEC));

        return executionPacket;
    }

    protected void notifyFirstTimeFootprints() {
        LOG.info("Footprints collected for the first time");
        AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER);
        this.flushTimer.start();
        this.footprintsCollectStarted = true;
    }

    protected BufferData getData() {
        return data;
    }

    /**
     * Recurring timer whose every run performs a non-shutdown flush of the owning buffer.
     */
    static class BufferFlushTimer extends RecurrentTimer {

        private FootprintsBuffer buffer;

        BufferFlushTimer(FootprintsBuffer buffer, int intervalMillis) {
            super(intervalMillis, TimeUnit.MILLISECONDS);
            this.buffer = buffer;
        }

        @Override
        public void run() {
            // flushToQueue takes the buffer's lock, so a tick waits while a caller is adding or
            // sending.
            buffer.flushToQueue(false);
        }

        synchronized public long getIntervalMS() {
            return super.getIntervalMillis();
        }

        synchronized public void setIntervalMS(long intervalMillis) {
            super.setIntervalMillis(intervalMillis);
        }

        @Override
        public String getName() {
            return "ftps-buffer-flush";
        }
    }

    public enum Handling {
        collect,
        collectAndSend,
        shutdown
    }
}
