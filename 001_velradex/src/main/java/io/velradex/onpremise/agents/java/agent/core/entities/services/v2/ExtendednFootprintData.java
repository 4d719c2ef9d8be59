/*
 * Records, for one footprint index, a hit count and a list of hit times with thread ids; all three
 * are set only by the constructor.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import java.util.ArrayList;

public class ExtendednFootprintData {

	private int hitCount;
	private int index;
	private ArrayList<HitTimeToThreadId> hitTimeToThreadIds;

	public ExtendednFootprintData(int index, int hitCount, ArrayList<HitTimeToThreadId> hitTimeToThreadIds) {
		this.index = index;
		this.hitCount = hitCount;
		this.hitTimeToThreadIds = hitTimeToThreadIds;
	}
	public int getHitCount() {
		return hitCount;
	}
	public ArrayList<HitTimeToThreadId> getHitTimeToThreadIds() {
		return hitTimeToThreadIds;
	}
	public int getIndex() { return index; }

}
