package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import lombok.Getter;
import lombok.Setter;

/**
 * Measures the bytes held by the send queue against its threshold; a packet is measured by the
 * length of the JSON it is sent as.
 */
public class QueueSizeMeter {

    @Getter
    @Setter
    private int maxSize;

    @Getter
    private int currentSize;

    public QueueSizeMeter(int maxSize) {
        this.maxSize = maxSize;
    }

    public static int sizeOf(FootprintsSendDispatcher.ExecutionAndPacket packet) {
        // A null packet measures 0. The packet is serialised on each call, so an increase and a
        // decrease match only if the packet is unchanged in between.
        return packet == null ? 0 : JsonObjectMapper.toJson(packet.getFootprintsPacket()).length();
    }

    public int availableSize() {
        return maxSize - currentSize;
    }

    public void increaseBy(FootprintsSendDispatcher.ExecutionAndPacket packet) {
        currentSize += sizeOf(packet);
    }

    public void decreaseBy(FootprintsSendDispatcher.ExecutionAndPacket packet) {
        // Clamped at 0 so that a decrease never makes the size negative.
        currentSize = Math.max(0, currentSize - sizeOf(packet));
    }
}
