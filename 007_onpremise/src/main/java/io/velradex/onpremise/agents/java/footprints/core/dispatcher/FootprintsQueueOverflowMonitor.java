/*
 * Accumulates counts of methods, lines and executions from footprints packets dropped on queue
 * overflow. On reset it reports the totals once through CockpitNotifier and then clears them.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class FootprintsQueueOverflowMonitor {
    private static Logger LOG = LogFactory.getLogger(FootprintsQueueOverflowMonitor.class);

    private FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowData = new FootprintsQueueOverflowEvent.FootprintsQueueOverflowData();

    public void addDroppedPacket(FootprintsSendDispatcher.ExecutionAndPacket packet) {
        overflowData.addDroppedPacket(packet.getFootprintsPacket().getMethods().size(),
                packet.getFootprintsPacket().getLines().size(), packet.getFootprintsPacket().getExecutions().size());
    }

    public void reset() {
        // A period with no drops sends no event.
        if (overflowData.nonEmpty()) {
            // A clone is sent because overflowData is cleared right after this and reused for the
            // next batch of drops.
            FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowDataCloned = overflowData.clone();
            CockpitNotifier.notifyQueueFull(overflowDataCloned);
            overflowData.clear();
        }
    }

    public boolean empty() {
        return overflowData.empty();
    }
}
