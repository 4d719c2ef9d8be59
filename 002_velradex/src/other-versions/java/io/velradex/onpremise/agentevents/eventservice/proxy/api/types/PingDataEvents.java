/*
 * Agent events that carry a ping payload of average CPU load and free RAM in KB. PingDataEvent
 * attaches a PingData to an AgentEvent of code AGENT_PING. AgentShutdownEvent reuses the same
 * payload under AGENT_SHUTDOWN through the protected constructor. equals and hashCode combine the
 * superclass's result with the payload, and PingData compares its two longs directly.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class PingDataEvents {
	
	public static class PingDataEvent extends AgentEvent{

		/**
		 * Starts as an empty payload, so getData is non-null unless setData(null) is called.
		 */
		private PingData data = new PingData();
		
		public PingDataEvent(){
			this(AgentEventCode.AGENT_PING);
		}
		
		/**
		 * Lets subclasses choose the event code while keeping the payload field.
		 */
		protected PingDataEvent(AgentEventCode type){
			super(type);
		}
		
		public String toString() {
			return String.format("(%s, data='%s')", toStringAttrs(), data);
		}



		public PingData getData() {
			return this.data;
		}



		public void setData(PingData data) {
			this.data = data;
		}



		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof PingDataEvent)) return false;
			PingDataEvent other = (PingDataEvent) o;
			// Both canEqual and the superclass equals must agree before the payload is compared.
			if (!other.canEqual(this)) return false;
			if (!super.equals(o)) return false;
			Object this$data = getData(), other$data = other.getData();
			if (this$data == null ? other$data != null : !((Object) this$data).equals(other$data)) return false;
			return true;
		}

		@Override
		protected boolean canEqual(Object other) {
			return other instanceof PingDataEvent;
		}

		@Override
		public int hashCode() {
			int PRIME = 59;
			int result = 1;
			// The superclass hash is folded in first, then the payload with 43 for null.
			result = result * 59 + super.hashCode();
			Object $data = getData();
			result = result * 59 + (($data == null) ? 43 : $data.hashCode());
			return result;
		}
		
		
	}
	
	public static class AgentShutdownEvent extends PingDataEvent{
		
		public AgentShutdownEvent(){
			// Inherits the payload, equals and hashCode of PingDataEvent, and only the code
			// differs.
			super(AgentEventCode.AGENT_SHUTDOWN);
		}
	}
	
	public static class PingData  {

		/**
		 * Both values default to 0.
		 */
		private long avgCpuLoad;
		private long freeRam_KB;
		
		public String toString() {
			return String.format("(avgCpuLoad=%s, freeRam_KB=%s)", this.avgCpuLoad, this.freeRam_KB);
		}


		public long getAvgCpuLoad() {
			return this.avgCpuLoad;
		}


		public long getFreeRam_KB() {
			return this.freeRam_KB;
		}


		public void setAvgCpuLoad(long avgCpuLoad) {
			this.avgCpuLoad = avgCpuLoad;
		}


		public void setFreeRam_KB(long freeRam_KB) {
			this.freeRam_KB = freeRam_KB;
		}
		
		

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof PingData)) return false;
			PingData other = (PingData) o;
			if (!other.canEqual(this)) return false;
			if (getAvgCpuLoad() != other.getAvgCpuLoad()) return false;
			if (getFreeRam_KB() != other.getFreeRam_KB()) return false;
			return true;
		}

		protected boolean canEqual(Object other) {
			return other instanceof PingData;
		}

		@Override
		public int hashCode() {
			int PRIME = 59;
			int result = 1;
			long $avgCpuLoad = getAvgCpuLoad();
			// Folds the long into an int by XORing its high and low 32 bits, since >>> binds
			// tighter than ^. For example, 5 gives (0 ^ 5) = 5. With both fields 0 the result is
			// 1*59+0 = 59, then 59*59+0 = 3481.
			result = result * 59 + (int) ($avgCpuLoad >>> 32L ^ $avgCpuLoad);
			long $freeRam_KB = getFreeRam_KB();
			result = result * 59 + (int) ($freeRam_KB >>> 32L ^ $freeRam_KB);
			return result;
		}
	}
}
