/*
 * Holds two parallel arrays indexed by method id, one for hit counts and one for method data, plus
 * the count of registered methods. Both arrays start with 102400 slots and double together when
 * the count reaches the slot count. The getters return the live arrays, so a reference taken
 * before a grow still points at the old array.
 */
package io.velradex.onpremise.agents.java.agent.core.datastructures;

import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

public class MethodFootprintsData {
	
	private long[] methodHitsArray;
	private ThreadSafeMethodData[] methodDataArray;
	private int availableMethodSlots;
	/**
	 * Also the highest id in use, since each new id is the count after its increment.
	 */
	private int totalRegisteredMethods = 0;
	
	public static final int METHOD_HITS_INITIAL_SIZE = 1024*100;
	public static final int GROW_FACTOR = 2;


	public MethodFootprintsData(){
		availableMethodSlots = METHOD_HITS_INITIAL_SIZE;
		methodHitsArray = new long[availableMethodSlots];
		methodDataArray = new ThreadSafeMethodData[availableMethodSlots];
	}

	public synchronized void growMethodHitsArrayIfNeeded(){
		if(totalRegisteredMethods == availableMethodSlots){
			int newSize = availableMethodSlots * GROW_FACTOR;
			long[] newMethodHitsArray = new long[newSize];
			// All slots are copied, so the counts and data of existing ids carry over to the
			// larger arrays.
			System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

			ThreadSafeMethodData[] newMethodDataArray = new ThreadSafeMethodData[newSize];
			System.arraycopy(methodDataArray, 0, newMethodDataArray, 0, availableMethodSlots);

			methodHitsArray = newMethodHitsArray;
			methodDataArray = newMethodDataArray;
			availableMethodSlots = newSize;
		}
	}

	public  long[] getMethodHitsArray() {
		return methodHitsArray;
	}

	public  ThreadSafeMethodData[] getMethodDataArray() {
		return methodDataArray;
	}

	public synchronized void incrementTotalRegisteredMethods(){
		totalRegisteredMethods++;
	}
	
	public int getTotalRegisteredMethods(){
		return totalRegisteredMethods;
	}
	

	 


}
