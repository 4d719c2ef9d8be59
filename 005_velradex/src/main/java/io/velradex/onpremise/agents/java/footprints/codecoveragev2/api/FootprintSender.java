/*
 * Sends footprint requests through FootprintsServiceProxyHandler and keeps each packet whose send
 * fails in a queue. Each call to send first retries the whole queue, keeping the ones that fail
 * again in their original order, then maps the new requests into execution-and-packet pairs and
 * sends them, queuing new failures behind the old. Pairs that are null or carry no methods are
 * treated as sent and never queued.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsServiceProxyHandler;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class FootprintSender {

    private static final Logger LOG = LogFactory.getLogger(FootprintSender.class);
    private final ConfigurationData configurationData;
    private final FootprintsMapper mapper;
    private final FootprintsServiceProxyHandler footprintsServiceProxyHandler;

    public FootprintSender(ConfigurationData configurationData,
                           FootprintsMapper mapper,
                           FootprintsServiceProxyHandler footprintsServiceProxyHandler) {

        this.configurationData = configurationData;
        this.mapper = mapper;
        this.footprintsServiceProxyHandler = footprintsServiceProxyHandler;
    }

    /**
     * Holds failed pairs across send calls; a pair stays here and is retried at the start of each
     * later send until the handler reports success.
     */
    private final Deque<FootprintsSendDispatcher.ExecutionAndPacket> sendFailedExecutionAndPacketQueue = new LinkedList<>();

    private void sendPreviouslyFailedExecutionAndPacket() {
        // send all previously failed executionAndPacket to SL
        if (sendFailedExecutionAndPacketQueue.isEmpty()) {
            // Nothing to do.
            return;
        }
        // Failures are gathered in a separate list because the LinkedList cannot be structurally
        // changed while the for-each loop walks it; after the pass the queue is cleared and
        // refilled with them.
        List<FootprintsSendDispatcher.ExecutionAndPacket> failedExecutionAndPacketList = new ArrayList<>();

        for (FootprintsSendDispatcher.ExecutionAndPacket executionAndPacket : sendFailedExecutionAndPacketQueue) {
            FootprintSendResult footprintSendResult = sendExecutionAndPacket(executionAndPacket);
            // if send failed, add to failed list (this executionAndPacket will be send on next send attempt (if exists).
            if (footprintSendResult == FootprintSendResult.FAILURE) {
                failedExecutionAndPacketList.add(executionAndPacket);
            }
        }
        // clear stored sendFailedExecutionAndPacketQueue
        sendFailedExecutionAndPacketQueue.clear();

        // Add elements that were failed again to be sent in the future.
        sendFailedExecutionAndPacketQueue.addAll(failedExecutionAndPacketList);
    }

    public void send(List<AddFootprintsRequest> footprintsRequests) {
        // first of all make sure we are clean
        sendPreviouslyFailedExecutionAndPacket();

        // continue to send new request to SL
        List<FootprintsSendDispatcher.ExecutionAndPacket> executionAndPacketList =
                mapper.toExecutionAndPacketList(footprintsRequests, configurationData);

        for (FootprintsSendDispatcher.ExecutionAndPacket executionAndPacket : executionAndPacketList) {
            // New failures go to the tail, after any older ones still waiting.
            FootprintSendResult footprintSendResult = sendExecutionAndPacket(executionAndPacket);
            if (FootprintSendResult.FAILURE == footprintSendResult) {
                sendFailedExecutionAndPacketQueue.add(executionAndPacket);
            }
        }
    }

    private FootprintSendResult sendExecutionAndPacket(FootprintsSendDispatcher.ExecutionAndPacket executionAndPacket) {
        // A null pair is reported as SUCCESS so it is dropped instead of being queued for retry.
        if (executionAndPacket == null) {
            LOG.warn("executionAndPacket is null");
            return FootprintSendResult.SUCCESS;
        }
        boolean isMethodsEmpty = Optional.ofNullable(executionAndPacket)
                .map(FootprintsSendDispatcher.ExecutionAndPacket::getFootprintsPacket)
                .map(FootprintsPacket::getMethods)
                .map(List::isEmpty)
                .orElse(true);

        // A null packet, a null method list or an empty list all count as no methods; returning
        // SUCCESS keeps such packets out of the retry queue, since there is nothing to report.
        if (isMethodsEmpty) {
            LOG.warn("No methods found for footprint request");
            return FootprintSendResult.SUCCESS;
        }

        // The handler's boolean maps directly: true becomes SUCCESS, false becomes FAILURE and
        // leads to a retry on the next send.
        return footprintsServiceProxyHandler.sendFootprints(executionAndPacket.getExecution(), executionAndPacket.getFootprintsPacket()) ?
                FootprintSendResult.SUCCESS : FootprintSendResult.FAILURE;
    }
}
