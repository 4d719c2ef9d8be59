/*
 * Buffers execution/packet pairs in insertion order and caps their combined estimated size through
 * a QueueSizeMeter, so a packet is accepted only while it fits in the remaining budget. Adding and
 * polling both update the meter, keeping its usage in step with the list. A configuration change
 * can raise the cap but never lower it.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import lombok.Getter;
import lombok.Setter;

import java.util.LinkedList;

public class SizeLimitedQueue {

    private static final String QUEUE_THRESHOLD_CHANGED_FMT = "queue threshold was changed from %sMB to %sMB";
    private static final String QUEUE_THRESHOLD_CHANGE_REJECTED_FMT = "current queue threshold %sMB cannot be set to smaller value %sMB";

    @Getter
    @Setter
    private QueueSizeMeter queueSizeMeter;

    /**
     * Kept in step with queueSizeMeter: each element added here has been counted by increaseBy,
     * and each one removed is discounted by decreaseBy.
     */
    private LinkedList<FootprintsSendDispatcher.ExecutionAndPacket> data = new LinkedList<>();

    public SizeLimitedQueue(int maxSize) {
        queueSizeMeter = new QueueSizeMeter(maxSize);
    }

    public boolean addPacket(FootprintsSendDispatcher.ExecutionAndPacket packet) {
        // A packet is rejected whole rather than split. For example, with 100 bytes left, a
        // 120-byte packet returns false and leaves both the list and the meter unchanged.
        int entrySize = QueueSizeMeter.sizeOf(packet);
        if(entrySize <= queueSizeMeter.availableSize()) {
            data.add(packet);
            queueSizeMeter.increaseBy(packet);
            return true;
        }
        return false;
    }

    public String toStringPacketInfo(FootprintsPacket packet) {
        int totalHits = 0;
        // Hits are counted across every execution entry, so the total is the sum of each hit
        // list's size.
        for(FootprintsPacket.ExecutionHits hits : packet.getExecutions()) {
            totalHits += hits.getHits().size();
        }
        return String.format(
                "%s methods, %s lines, %s hits",
                packet.getMethods().size(),
                packet.getLines().size(),
                totalHits
        );
    }

    protected String toStringMemoryValue(long memoryBytes) {
        int valueInMB = Constants.toMegaBytes(memoryBytes);
        // Falls back to kilobytes when the value converts to zero whole megabytes, so small
        // amounts do not show as 0MB.
        if(valueInMB > 0) {
            return valueInMB + "MB";
        }
        return Constants.toKBytes(memoryBytes) + "KB";
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public FootprintsSendDispatcher.ExecutionAndPacket poll() {
        // On an empty list LinkedList.poll returns null and that null is still handed to
        // decreaseBy, so callers check isEmpty first.
        FootprintsSendDispatcher.ExecutionAndPacket packet = data.poll();
        queueSizeMeter.decreaseBy(packet);
        return packet;
    }

    public void onConfigurationChanged(ConfigurationData configuration) {
        // Only a strictly larger threshold is applied. An equal or smaller one, such as 8MB
        // against a current 10MB, is reported as ignored and the limit stays as it was.
        if(configuration.getFootprintsSettings().getFootprintsQueueThresholdBytes() > queueSizeMeter.getMaxSize()) {
            int previous = queueSizeMeter.getMaxSize();
            queueSizeMeter.setMaxSize(configuration.getFootprintsSettings().getFootprintsQueueThresholdBytes());
            CockpitNotifier.notifyRemoteConfigurationChanged(
                    String.format(QUEUE_THRESHOLD_CHANGED_FMT, Constants.toMegaBytes(previous), Constants.toMegaBytes(queueSizeMeter.getMaxSize()))
            );
        } else {
            CockpitNotifier.notifyRemoteConfigurationIgnored(String.format(QUEUE_THRESHOLD_CHANGE_REJECTED_FMT,
                    Constants.toMegaBytes(queueSizeMeter.getMaxSize()),
                    Constants.toMegaBytes(configuration.getFootprintsSettings().getFootprintsQueueThresholdBytes())
                ));
        }
    }
}
