/*
 * Keeps one CoverageCollectors per thread id string and creates it on the first request for that
 * id.
 */
package io.velradex.onpremise.agents.java.agent.core.datastructures;

import java.util.concurrent.ConcurrentHashMap;

public class PerThreadCoverageCollectors {

	ConcurrentHashMap<String,CoverageCollectors> coverageCollectorsMap;
	
	
	public PerThreadCoverageCollectors(){
		coverageCollectorsMap = new ConcurrentHashMap<String, CoverageCollectors>();
	}
	
	
	public synchronized CoverageCollectors  getOrCreate(String threadId, boolean collectExtendedFootprints){
		// A new instance is built on every call, but putIfAbsent keeps the first one stored, so a
		// later flag passed for the same id has no effect.
		CoverageCollectors coverageCollectors = new CoverageCollectors(collectExtendedFootprints);
		CoverageCollectors currentCoverageCollectors = coverageCollectorsMap.putIfAbsent(threadId, coverageCollectors);
		if(currentCoverageCollectors != null){
			coverageCollectors = currentCoverageCollectors; 
		}
		
		return coverageCollectors;
		
	}
}
