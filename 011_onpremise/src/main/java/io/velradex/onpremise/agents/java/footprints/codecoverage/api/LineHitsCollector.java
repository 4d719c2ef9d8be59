/*
 * Collects, for each registered source file, the distinct line numbers hit since the last drain.
 * Files get ids from 0 upward in registration order, and each id indexes two parallel arrays, one
 * of names and one of line sets, which both double when full. A drain reports the non-empty sets
 * with counts and byte sizes, then empties every set while keeping the files registered.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@Data
public class LineHitsCollector {

    public static final int GROW_FACTOR = 2;
    public static final int REPORTED_FILES_INITIAL_SIZE = 5 * 1024;

    private int totalRegisteredFiles = 0;
    private String[] files = new String[REPORTED_FILES_INITIAL_SIZE];
    private HashSet<Integer>[] linesHitsForFile = createHashSetArray(REPORTED_FILES_INITIAL_SIZE);

    public synchronized int addFile(String fileName) {
        // Both arrays grow before the id is taken, so the new id always fits; with 5,120 files
        // registered, both double to 10,240 and the next id is 5,120.
        growFilesArrayIfNeeded();
        growLinesHitsForFile();

        // Post-increment returns the old count, so the first file gets id 0.
        int fileId = incrementTotalRegisteredFiles();
        files[fileId] = fileName;
        linesHitsForFile[fileId] = new HashSet<>();

        return fileId;
    }

    public synchronized void growFilesArrayIfNeeded() {
        int currentSize = files.length;
        if (totalRegisteredFiles < currentSize) {
            return;
        }

        int newSize = currentSize * GROW_FACTOR;
        String[] newFilesArray = new String[newSize];

        System.arraycopy(files, 0, newFilesArray, 0, currentSize);
        files = newFilesArray;
    }


    public synchronized void addLineHit(int runtimeFileId, int lineNumber) {
        HashSet<Integer> linesHits = getLinesHitsForFile()[runtimeFileId];
        linesHits.add(lineNumber);
    }

    public synchronized LinesHits getLineFootprintsAndClear() {

        List<FileLinesHits> lineFootprintsList = new ArrayList<>();
        int totalBytes = 0;
        int totalLinesHits = 0;

        for (int i = 0; i < getTotalRegisteredFiles(); i++) {
            // The set is copied into a list, so the report keeps its lines after the clear below.
            ArrayList<Integer> linesArray = new ArrayList<>(getLinesHitsForFile()[i]);
            if (!linesArray.isEmpty()) {
                FileLinesHits lineHits = new FileLinesHits(getFiles()[i], linesArray);
                lineFootprintsList.add(lineHits);
                totalLinesHits += linesArray.size();
                totalBytes += lineHits.getBytesSize();
            }
        }

        // Sets are emptied in place rather than replaced, so registered ids and names stay valid
        // for later hits.
        cleanLinesPerFileArray();

        return new LinesHits(lineFootprintsList, totalLinesHits, totalBytes);
    }

    public synchronized void clearHits() {
        cleanLinesPerFileArray();
    }

    private void cleanLinesPerFileArray() {
        for (int i = 0; i < getTotalRegisteredFiles(); i++) {
            HashSet<Integer> set = getLinesHitsForFile()[i];
            set.clear();
        }
    }


    private void growLinesHitsForFile() {
        int currentSize = linesHitsForFile.length;
        if (totalRegisteredFiles < currentSize) {
            return;
        }

        int newSize = currentSize * GROW_FACTOR;
        HashSet<Integer>[] newLinesHitsForFile = createHashSetArray(newSize);
        System.arraycopy(linesHitsForFile, 0, newLinesHitsForFile, 0, currentSize);
        linesHitsForFile = newLinesHitsForFile;
    }

    private int incrementTotalRegisteredFiles() {
        return totalRegisteredFiles++;
    }

    private HashSet<Integer>[] createHashSetArray(int size) {
        return (HashSet<Integer>[]) new HashSet[size];
    }

}
