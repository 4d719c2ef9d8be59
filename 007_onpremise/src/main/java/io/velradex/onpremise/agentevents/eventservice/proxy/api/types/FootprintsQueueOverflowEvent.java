/*
 * Describes an agent event for dropped footprint packets, whose payload accumulates totals across
 * drops and can be copied, cleared and checked for emptiness. It always uses code
 * AGENT_FOOTPRINTS_QUEUE_FULL_SUPERUSER (3004).
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Event sent when the footprints queue overflows and packets are dropped.
 *
 */
public class FootprintsQueueOverflowEvent extends AgentDataEvent<FootprintsQueueOverflowEvent.FootprintsQueueOverflowData> {
	
	public static AgentEventCode EVENT_CODE = AgentEventCode.AGENT_FOOTPRINTS_QUEUE_FULL_SUPERUSER;
	
	public FootprintsQueueOverflowEvent( FootprintsQueueOverflowEvent.FootprintsQueueOverflowData data ) {
		super(EVENT_CODE, data);
	}
	
	@Override
	public String toString() {
		return String.format("AgentEventCode=%s, FootprintsQueueOverflowData=%s", EVENT_CODE, data.toString());
	}

	@Data
	@NoArgsConstructor
	public static class FootprintsQueueOverflowData {
		private int droppedPacketCount;
		private int methodsCount;
		private int lines;
		private int hits;
		
		public FootprintsQueueOverflowData( int droppedPacketCount, int methodsCount, int lines, int hits) {
			this.droppedPacketCount = droppedPacketCount;
			this.methodsCount = methodsCount;
			this.lines = lines;
			this.hits = hits;
		}

		/**
		 * Counts one more dropped packet and adds its sizes to the running totals; for example,
		 * data (1, 5, 20, 40) after addDroppedPacket(2, 3, 4) becomes (2, 7, 23, 44).
		 */
		public void addDroppedPacket( int methodsCount, int lines, int hits) {
			this.droppedPacketCount++;
			this.methodsCount += methodsCount;
			this.lines += lines;
			this.hits += hits;
		}
		
		public void clear() {
			droppedPacketCount = methodsCount = lines = hits = 0;
		}

		/**
		 * Emptiness depends only on droppedPacketCount, so methodsCount, lines and hits are
		 * ignored here.
		 */
		public boolean empty() {
			return droppedPacketCount == 0;
		}
		
		public boolean nonEmpty() {
			return droppedPacketCount > 0;
		}
		
		@Override
		public FootprintsQueueOverflowData clone() {
			FootprintsQueueOverflowData cloned = new FootprintsQueueOverflowData(this.droppedPacketCount,
					this.methodsCount, this.lines, this.hits);
					
			return cloned;
		}
		
		@Override
		public String toString() {
			return String.format( "droppedPacketSize=%s, methods=%s, lines=%s, hits=%s",
			this.droppedPacketCount, this.methodsCount, this.lines, this.hits);
		}
	}
}
