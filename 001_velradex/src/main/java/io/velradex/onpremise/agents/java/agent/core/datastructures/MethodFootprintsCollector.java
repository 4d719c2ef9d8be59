/*
 * Counts method hits by integer id and hands them out in chunks. addMethod stores a method's data
 * in the shared MethodFootprintsData arrays and returns its id. Callers pass that id to
 * _reportMethodHit, which bumps the count and, with extended footprints on, appends a time and
 * thread entry to that id's list. getFootprintsAndClear walks every id, turns each nonzero count
 * into a FootprintData, and resets the count and list so the next chunk starts empty.
 */
package io.velradex.onpremise.agents.java.agent.core.datastructures;

import io.velradex.onpremise.agents.java.agent.core.entities.FootprintData;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.HitTimeToThreadId;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MethodFootprintsCollector {



	/**
	 * Created only when collectExtendedFootprints is true and null otherwise, so every use sits
	 * behind that flag.
	 */
	private ConcurrentHashMap<Integer, ArrayList<HitTimeToThreadId>> methodsToHitTimeAndThreadId;
	private final boolean collectExtendedFootprints;
	private MethodFootprintsData methodFootprintsData;

	public MethodFootprintsCollector(boolean collectExtendedFootprints,
			MethodFootprintsData methodFootprintsData) {
		super();
		this.collectExtendedFootprints = collectExtendedFootprints;
		this.methodFootprintsData = methodFootprintsData;
		if(collectExtendedFootprints){
			methodsToHitTimeAndThreadId = new ConcurrentHashMap<Integer, ArrayList<HitTimeToThreadId>>();
		}
	}

	public synchronized FootprintsChunkData getFootprintsAndClear(){

		int currentSize = 0; 

		ArrayList<FootprintData> footprints = new ArrayList<FootprintData>();

		// The bound is inclusive because ids start at 1: with three methods registered the ids are
		// 1 to 3, and the loop visits 0 to 3, where slot 0 stays at zero.
		for (int localMethodId = 0; localMethodId <= methodFootprintsData.getTotalRegisteredMethods(); localMethodId++) {
			//TODO:IMPORATNT: need to handle case when the thread reach the reporting the and the instrumented thread tries to increment at the same time.
			long hitCount = methodFootprintsData.getMethodHitsArray()[localMethodId];
			methodFootprintsData.getMethodHitsArray()[localMethodId] = 0;
			// With extended footprints off, this empty list stands in so the lock and clear below
			// still have an object, and each footprint gets an empty hit list.
			ArrayList<HitTimeToThreadId> hitsList = new ArrayList<HitTimeToThreadId>();
			if(collectExtendedFootprints){
				hitsList = methodsToHitTimeAndThreadId.get(localMethodId);
				// id 0 is never registered, so it has no hits list
				if(hitsList == null){
					hitsList = new ArrayList<HitTimeToThreadId>();
				}
			}
			
			// Same lock as in _reportMethodHit, so no entry is added while the list is copied and
			// cleared.
			synchronized (hitsList) {
			if (hitCount > 0) {
				ThreadSafeMethodData data = methodFootprintsData.getMethodDataArray()[localMethodId]; 
				addToFootprints(footprints, data, hitsList,(int) hitCount);
				// The chunk size is the sum of the estimated sizes of the methods reported in it.
				currentSize+=data.getEstimatedSize();
			}
			hitsList.clear();
			}
		}
			
		FootprintsChunkData chunkData = new FootprintsChunkData(currentSize, footprints);
		return chunkData;
	}


	public void _reportMethodHit(int runtimeMethodId){
		// The index is the id returned by addMethod.
		methodFootprintsData.getMethodHitsArray()[runtimeMethodId] += 1; 
		if(collectExtendedFootprints){
			// The thread label is the numeric id and the name joined by a bar, such as "12|main".
			String thread = Thread.currentThread().getId() + "|" + Thread.currentThread().getName();
			// The lists stored by addMethod are plain ArrayLists, so adds from concurrent threads
			// lock on the list itself.
			ArrayList<HitTimeToThreadId> hitsList = methodsToHitTimeAndThreadId.get(runtimeMethodId);
			synchronized (hitsList) {
				hitsList.add(new HitTimeToThreadId(System.currentTimeMillis(), thread)); //TODO: optimize thread string
			}
		}
	}


	public synchronized int addMethod(ThreadSafeMethodData methodData){
		methodFootprintsData.incrementTotalRegisteredMethods();
		// Growth must follow the increment: when the count reaches 102400, both arrays double to
		// 204800 before index 102400 is written.
		methodFootprintsData.growMethodHitsArrayIfNeeded();
		int methodId = methodFootprintsData.getTotalRegisteredMethods();
		methodFootprintsData.getMethodHitsArray()[methodId] = 0;

		methodFootprintsData.getMethodDataArray()[methodId] = methodData;
		if(collectExtendedFootprints){
			methodsToHitTimeAndThreadId.put(methodId, new ArrayList<HitTimeToThreadId>());
		}
		return methodId;
	} 


	/**
	 * Returns the live array held by MethodFootprintsData.
	 */
	public  ThreadSafeMethodData[] getMethodData(){
		return methodFootprintsData.getMethodDataArray();
	}


	private void addToFootprints(ArrayList<FootprintData> footprints, ThreadSafeMethodData data,
			ArrayList<HitTimeToThreadId> hitsList, int hitCount) {
		@SuppressWarnings("unchecked")
		ArrayList<HitTimeToThreadId> hitTimeToThreadIdList = (ArrayList<HitTimeToThreadId>)hitsList.clone(); 
		FootprintData footprintData = FootprintData.create(data.getName(), data.getUniqueId(), data.getHash(), data.getFileName(), hitCount, hitTimeToThreadIdList, null);
		
		footprints.add(footprintData);
	}
	

}
