/*
 * Counts method hits reported by instrumented code and hands them out as footprint chunks, while
 * line hits and file registration go to a LineFootprintsCollector. addMethod assigns consecutive
 * ids that index two parallel arrays, hit counts and method data, and both arrays double when
 * full. The static report methods route hits to the most recently constructed manager, so one must
 * be constructed before instrumented code reports anything. getFootprintsAndClear reads and zeroes
 * each registered counter. In extended mode it also copies and clears each method's list of hit
 * times and thread names.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.logging.NullLogger;
import io.velradex.onpremise.agents.java.agent.core.datastructures.LineFootprintsCollector;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintData;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.LineFootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.HitTimeToThreadId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class CodeCoverageManager implements ICodeCoverageManager {

	/**
	 * Static, so every instance and the static error path share it; a null logger passed to the
	 * constructor keeps the no-op logger.
	 */
	private static ILogger log = NullLogger.INSTANCE;

	/**
	 * Initial slot count: 1024 * 100 = 102400 methods before the first growth.
	 */
	public static final int METHOD_HITS_INITIAL_SIZE = 1024 * 100;
	public static final int REPORTED_FILES_INITIAL_SIZE = 1024 * 5;
	/**
	 * Slot multiplier on growth: 102400 becomes 204800, then 409600.
	 */
	public static final int GROW_FACTOR = 2;
	
	private final boolean collectExtendedFootprints;
	/**
	 * Each constructor call overwrites this, and the static report methods read it, so a later
	 * construction sends all later hits to the newer manager.
	 */
	private static CodeCoverageManager instance;
	
	public CodeCoverageManager(ILogger logger, boolean collectExtendedFootprints) {
		if (logger != null) {
			log = logger;
		}
		this.collectExtendedFootprints = collectExtendedFootprints;

		availableMethodSlots = METHOD_HITS_INITIAL_SIZE;
		methodHitsArray = new long[availableMethodSlots];
		// Created only in extended mode, otherwise it stays null; every method that uses it checks
		// the same flag first.
		if (collectExtendedFootprints) {
			methodsToHitTimeAndThreadId = new ConcurrentHashMap<Integer, ArrayList<HitTimeToThreadId>>();
		}
		
		methodDataArray = new ThreadSafeMethodData[availableMethodSlots];
		instance = this;
	}

	@Override
	public synchronized FootprintsChunkData getFootprintsAndClear() {
		
		int currentSize = 0;
		ArrayList<FootprintData> footprints = new ArrayList<>();
		// Only ids below totalRegisteredMethods are scanned, so slots added by growth but not yet
		// assigned are skipped.
		for (int localMethodId = 0; localMethodId < totalRegisteredMethods; localMethodId++) {
			long hitCount = methodHitsArray[localMethodId];
			// Zeroing right after the read starts the next interval at zero; a method whose count
			// is 0 produces no footprint.
			methodHitsArray[localMethodId] = 0;
			
			// Without extended collection an empty local list is used, so the lock and clear below
			// work the same in both modes.
			ArrayList<HitTimeToThreadId> hitsList = new ArrayList<>();
			if (collectExtendedFootprints) {
				hitsList = methodsToHitTimeAndThreadId.get(localMethodId);
			}
			
			// _reportMethodHit locks this same list while appending, so no hit can be added
			// between the copy in addToFootprints and the clear.
			synchronized (hitsList) {
				if (hitCount > 0) {
					ThreadSafeMethodData data = methodDataArray[localMethodId];
					addToFootprints(footprints, data, hitsList, (int) hitCount);
					// The chunk size is the sum of the estimated sizes of the reported methods
					// only.
					currentSize += data.getEstimatedSize();
				}
				hitsList.clear();
			}
		}

		FootprintsChunkData chunkData = new FootprintsChunkData(currentSize, footprints);
		return chunkData;
	}

	@Override
	public synchronized LineFootprintsChunkData getLineFootprintsAndClear() {
		
		return lineFootprintsCollector.getLineFootprintsAndClear();
	}
	
	private void addToFootprints(ArrayList<FootprintData> footprints, ThreadSafeMethodData data, ArrayList<HitTimeToThreadId> hitsList, int hitCount) {
		// A shallow copy goes into the footprint because the original list is cleared right after
		// and then receives later hits.
		ArrayList<HitTimeToThreadId> hitTimeToThreadIdList = (ArrayList<HitTimeToThreadId>) hitsList.clone();
				
		FootprintData footprintData = FootprintData.create(
				data.getName(), 
				data.getUniqueId(),
				data.getHash(),
				data.getFileName(), hitCount, hitTimeToThreadIdList, null);
		
		footprints.add(footprintData);
	}

	// methods for reporting:
	public static void reportMethodHit(int runtimeMethodId) {
		try {
			CodeCoverageManager codeCoverageManager = instance;
			codeCoverageManager._reportMethodHit(runtimeMethodId);
		} catch (Exception e) {
			handleHitException(e, "method");
		}
	}

	/**
	 * A NullPointerException gets its own message that names this class's loader; any other
	 * exception is logged generically. Both paths record the error in ErrorsManager.
	 */
	private static void handleHitException(Exception e, String hitName) {
		if (e instanceof NullPointerException) {
			handleHitNullPointerException(
					(NullPointerException) e, hitName);
			return;
		}
		
		ILogger log = LogFactory.INSTANCE.getLogger("CodeCoverageManager");
		log.error("Failed to report " + hitName + " hit. Error: ", e);
		ErrorsManager.getInstance().setLastErrorAsString(e);
	}
	
	private static void handleHitNullPointerException(NullPointerException e, String hitName) {
		ILogger log = LogFactory.INSTANCE.getLogger("CodeCoverageManager");
		
		ClassLoader classLoader = CodeCoverageManager.class.getClassLoader();
		log.error("Failed to report " + hitName + " hit due to null pointer exception. " + 
					"It might be due to different class loader. Class Loader: '{}' Error: ",
					classLoader, e);
	
		ErrorsManager.getInstance().setLastErrorAsString(e);
	}
	
	private void _reportMethodHit(int runtimeMethodId) {
		// The id is used directly as an array index, so an id beyond the array length raises an
		// exception that ends in reportMethodHit's handler.
		methodHitsArray[runtimeMethodId]++;
		
		if (collectExtendedFootprints) {
			// The thread is recorded as id and name joined by '|', for example "1|main".
			String thread = Thread.currentThread().getId() + "|" + Thread.currentThread().getName();
			ArrayList<HitTimeToThreadId> hitsList = methodsToHitTimeAndThreadId.get(runtimeMethodId);
			synchronized (hitsList) {
				hitsList.add(new HitTimeToThreadId(System.currentTimeMillis(), thread));
			}
		}
	}
	
	private int totalRegisteredMethods = 0;
	private int availableMethodSlots;

	/**
	 * Returns ids 0, 1, 2 and so on in registration order. The new slot's counter is reset, and in
	 * extended mode an empty hit list is created for it.
	 */
	public synchronized int addMethod(ThreadSafeMethodData methodData) {
		
		growMethodHitsArrayIfNeeded();

		int methodId = totalRegisteredMethods++;
		methodHitsArray[methodId] = 0;
		
		methodDataArray[methodId] = methodData;
		
		if (collectExtendedFootprints) {
			methodsToHitTimeAndThreadId.put(methodId, new ArrayList<HitTimeToThreadId>());
		}
		return methodId;
	}
	
	// grows the arrays once all method slots are taken
	private synchronized void growMethodHitsArrayIfNeeded() {
		// Grows only when every slot is taken; for example, registering method number 102401
		// doubles both arrays. Existing counts and data are copied, so ids already handed out stay
		// valid.
		if (totalRegisteredMethods == availableMethodSlots) {
			// grow
			int newSize = GROW_FACTOR * availableMethodSlots;
			long[] newMethodHitsArray = new long[newSize];
			System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);
			
			ThreadSafeMethodData[] newMethodDataArray = new ThreadSafeMethodData[newSize];
			System.arraycopy(methodDataArray, 0, newMethodDataArray, 0, availableMethodSlots);
			
			methodHitsArray = newMethodHitsArray;
			methodDataArray = newMethodDataArray;
			
			availableMethodSlots = newSize;
		}
	}

	/**
	 * Owns file ids and line hits; addFile, reportLineHit and getLineFootprintsAndClear only
	 * forward to it.
	 */
	private LineFootprintsCollector lineFootprintsCollector = new LineFootprintsCollector();
	
	private String[] files;

	private ArrayList<HashSet<Integer>> linesHitsForFile;

	private int totalRegisteredFiles = 0;

	private ConcurrentHashMap<Integer, ArrayList<HitTimeToThreadId>> methodsToHitTimeAndThreadId;

	private ThreadSafeMethodData[] methodDataArray;

	private long[] methodHitsArray;
	
	/**
	 * Same missing-instance and error handling as reportMethodHit, but the message names a line
	 * hit.
	 */
	public static void reportLineHit(int runtimeFileId, int lineNumber) {
		try {
			CodeCoverageManager codeCoverageManager = instance;
			codeCoverageManager.lineFootprintsCollector._reportLineHit(runtimeFileId, lineNumber);
		} catch (Exception e) {
			handleHitException(e, "line");
		}
	}

	public synchronized int addFile(String fileName) {
		return lineFootprintsCollector.addFile(fileName);
	}

}
