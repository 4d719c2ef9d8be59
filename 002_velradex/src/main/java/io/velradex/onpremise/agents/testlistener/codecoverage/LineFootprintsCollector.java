package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineData;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineFootprintsChunk;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineFootprintsContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Accumulates line hits per registered file into a shared container and hands them out as chunks,
 * clearing the per-file sets after each take.
 */
public class LineFootprintsCollector  {

	private LineFootprintsContainer lineFootprintsData;

	/**
	 * Line hits accumulator
	 */
	public LineFootprintsCollector(LineFootprintsContainer lineFootprintsData) { //reference to the original agent footprints
		this.lineFootprintsData = lineFootprintsData;
	}

	/**
	 * Synchronized with getLineFootprintsAndClear so a hit is never lost; runtimeFileId must come
	 * from addFile or the array lookup fails.
	 */
	public synchronized void reportLineHit(int runtimeFileId, int lineNumber) {
		HashSet<Integer> linesHits = lineFootprintsData.getLinesHitsForFile()[runtimeFileId];
		linesHits.add(lineNumber); // HashSet takes care of  duplications
	}

	/**
	 * Registers a file and returns its runtime id
	 */
	public synchronized int addFile(String fileName) {
		// Both arrays are grown before the id is taken, so writing at fileId stays in bounds.
		lineFootprintsData.growFilesArrayIfNeeded();
		lineFootprintsData.growLinesHitsForFile();
		int fileId = lineFootprintsData.incrementTotalRegisteredFiles();
		lineFootprintsData.getFiles()[fileId] = fileName;
		// Each file starts with an empty set so reportLineHit never finds a null slot.
		lineFootprintsData.getLinesHitsForFile()[fileId] = new HashSet<>();
		return fileId;
	}

	public synchronized LineFootprintsChunk getLineFootprintsAndClear() {
		List<LineData> lineFootprintsList = new ArrayList<>();
		int currentSize = 0;
		int totalLinesHits = 0;
		for (int i = 0; i < lineFootprintsData.getTotalRegisteredFiles(); i++) {
			// Copies the set so clearing it afterwards does not empty the list that is returned.
			ArrayList<Integer> linesArray = new ArrayList<>(lineFootprintsData.getLinesHitsForFile()[i]);
			if (!linesArray.isEmpty()) {
				LineData lineFootprints = new LineData(lineFootprintsData.getFiles()[i], linesArray);
				lineFootprintsList.add(lineFootprints);
				totalLinesHits = totalLinesHits + linesArray.size();
				currentSize = currentSize + calculateLineFootprintDataSize(lineFootprints);
			}
		}

		// Clearing keeps the registered files and their sets; only the hits are reset.
		cleanLinesPerFileArray();
		LineFootprintsChunk lineFootprintsChunkData = new LineFootprintsChunk(totalLinesHits, currentSize, lineFootprintsList);
		return lineFootprintsChunkData;
	}

	private int calculateLineFootprintDataSize(LineData lineFootprints) {
		// Example: a 10-char name and 3 lines give 10*2 + 3*4 = 32 bytes.
		int fileNameSize = lineFootprints.getFileName().length() * 2; //file name chars size, char = 2 bytes -> size in bytes is fileName.length * 2
		int linesListSize = lineFootprints.getLineNumbers().size() * 2 * 2; //number of lines * memory consumption of a short * 2
		return fileNameSize + linesListSize;
	}

	private void cleanLinesPerFileArray() {
		for (int i = 0; i < lineFootprintsData.getTotalRegisteredFiles(); i++) {
			HashSet<Integer> set = lineFootprintsData.getLinesHitsForFile()[i];
			set.clear();
		}
	}
}
