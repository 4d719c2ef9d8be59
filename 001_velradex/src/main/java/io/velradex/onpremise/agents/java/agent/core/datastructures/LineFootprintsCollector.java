/*
 * Collects which line numbers were hit in each registered source file and hands them out in
 * batches. addFile gives each file name a sequential id and grows two parallel arrays together:
 * one holds the names, the other holds a set of hit lines. _reportLineHit records a line in the
 * set for that id. getLineFootprintsAndClear snapshots every non-empty set with its file name,
 * totals the line count and an estimated size, then empties the sets. All public methods lock on
 * the instance, so a hit reported during a snapshot waits until the snapshot and clear are done.
 */
package io.velradex.onpremise.agents.java.agent.core.datastructures;

import io.velradex.onpremise.agents.java.agent.core.entities.LineFootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.LineFootprints;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LineFootprintsCollector {

    /**
     * Each grow doubles the capacity. Example: adding the 5121st file finds 5120 ids in use and
     * takes both arrays from 5120 slots to 10240.
     */
    public static final int GROW_FACTOR = 2;
	public static final int REPORTED_FILES_INITIAL_SIZE = 5120;
	private String[] files;
	/**
	 * Indexed by the id that addFile returns; because each entry is a set, repeated hits on the
	 * same line are kept once.
	 */
	private HashSet<Integer>[] linesHitsForFile;
	/**
	 * The next id to hand out, and also the number of filled slots in both arrays; ids run from 0
	 * to totalRegisteredFiles-1 and are never reused.
	 */
	private int totalRegisteredFiles;

	public LineFootprintsCollector() {
	    this.files = new String[REPORTED_FILES_INITIAL_SIZE];
	    this.linesHitsForFile = new HashSet[REPORTED_FILES_INITIAL_SIZE];
	    this.totalRegisteredFiles = 0;
	}
	
	/**
	 * Synchronized with the grow, copy and clear, and it does no bounds or null check: the id must
	 * come from addFile.
	 */
	public synchronized void _reportLineHit(int runtimeFileId, int lineNumber) {
        HashSet<Integer> linesHits = linesHitsForFile[runtimeFileId];
        linesHits.add(lineNumber);
    }

	public synchronized int addFile(final String fileName) {
		// Both arrays grow before the id is taken, so files[fileId] and linesHitsForFile[fileId]
		// are in bounds. The two grow on the same condition and start at the same size, so their
		// lengths stay equal.
		growFilesArrayIfNeeded();
		growLinesHitsForFile();
		int fileId = totalRegisteredFiles++;
		files[fileId] = fileName;
        // The set is created at registration so _reportLineHit can add to it directly; later it is
        // only cleared, not replaced.
        linesHitsForFile[fileId] = new HashSet<>();
	    return fileId;
	}

	/**
	 * For each file provided, returns the lines that are hit.
	 * The collected hits are cleared afterwards.
	 */
	public synchronized LineFootprintsChunkData getLineFootprintsAndClear() {
        List<LineFootprints> lineFootprintsList = new ArrayList<>();
		int currentSize = 0;
		int totalLinesHits = 0;
		for (int i = 0 ; i < totalRegisteredFiles; i++) { 
		    // The copy gives the returned data its own list, so the clear below does not empty it;
		    // the order is the set's iteration order, which is not sorted.
		    ArrayList<Integer> linesArray = new ArrayList<>(linesHitsForFile[i]);
			// Files with no hits since the last clear are left out of the result.
			if (!linesArray.isEmpty()) {
                LineFootprints lineFootprints = new LineFootprints(files[i], linesArray);
                lineFootprintsList.add(lineFootprints);
				totalLinesHits+=linesArray.size();
				// Example: a file named "A.java" with 3 hit lines adds 6*2 + 3*2*2 = 24 to
				// currentSize.
				currentSize+=calculateLineFootprintDataSize(lineFootprints);
			}
		}
		// The clear runs under the same lock as the read, so no hit can land between being copied
		// and being cleared and then be lost.
		cleanLinesPerFileArray();
        LineFootprintsChunkData lineFootprintsChunkData = new LineFootprintsChunkData(totalLinesHits, currentSize, lineFootprintsList);
        return lineFootprintsChunkData;
	}

	private synchronized void growFilesArrayIfNeeded() {
		int currentSize = files.length;
		// Grows only when every slot is used, that is, when the next id would equal the array
		// length.
		if (totalRegisteredFiles < currentSize) {
			return;
		}
		int newSize = currentSize * GROW_FACTOR;
		String[] newFilesArray = new String[newSize];
		System.arraycopy(files, 0, newFilesArray, 0, currentSize);
		files = newFilesArray;
	}

	private synchronized void growLinesHitsForFile() {
        int currentSize = linesHitsForFile.length;
        if (totalRegisteredFiles < currentSize) {
            return;
        }
        int newSize = currentSize * GROW_FACTOR;
        HashSet<Integer>[] newLinesHitsForFile = new HashSet[newSize];
        System.arraycopy(linesHitsForFile, 0, newLinesHitsForFile, 0, currentSize);
        linesHitsForFile = newLinesHitsForFile;
    }

	
	/**
	 * The estimate depends only on the name length and the line count: two per character plus four
	 * per line. The line values themselves do not change the result.
	 */
	private int calculateLineFootprintDataSize(LineFootprints lineFootprints) {
		int fileNameSize = lineFootprints.getFileName().length() * 2;
		int linesListSize = lineFootprints.getLineNumbers().size() * 2 * 2;
		return fileNameSize + linesListSize;
	}
	
	/** Clears the line hits of the first 'totalRegisteredFiles' entries, i.e. of every registered file. **/
	private void cleanLinesPerFileArray() {
	    // Not synchronized itself, so it relies on being called only from
	    // getLineFootprintsAndClear, which already holds the lock.
	    for (int i = 0 ; i < totalRegisteredFiles; i++) {
            HashSet<Integer> set = linesHitsForFile[i];
            set.clear();
	    }
	}

}
