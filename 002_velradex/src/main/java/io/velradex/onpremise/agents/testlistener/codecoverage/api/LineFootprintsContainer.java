package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import java.util.HashSet;

/**
 * Holds the registered files and, at the same index, the set of hit lines reported for each file.
 * Both arrays grow by GROW_FACTOR once all their slots are registered.
 */
public class LineFootprintsContainer {

    /**
     * Sized for 5120 files; each grow doubles the capacity, so the next sizes are 10240 and then
     * 20480.
     */
    public static final int REPORTED_FILES_INITIAL_SIZE = 5120;
    public static final int GROW_FACTOR = 2;

    private int totalRegisteredFiles = 0;
    private String[] files = new String[REPORTED_FILES_INITIAL_SIZE];
    private HashSet<Integer>[] linesHitsForFile = (HashSet<Integer>[]) new HashSet[REPORTED_FILES_INITIAL_SIZE];


    public int getTotalRegisteredFiles() {
        return totalRegisteredFiles;
    }

    public String[] getFiles() {
        return files;
    }

    public HashSet<Integer>[] getLinesHitsForFile() {
        return linesHitsForFile;
    }

    /**
     * Only copies the array once every slot up to its length has been registered. The array is
     * swapped in after the copy, so a caller holding the old reference keeps reading the old
     * array.
     */
    public synchronized void growFilesArrayIfNeeded() {
        int currentSize = files.length;
        if (totalRegisteredFiles < currentSize) {
            return;
        }
        int newSize = GROW_FACTOR * currentSize;
        String[] newFilesArray = new String[newSize];
        System.arraycopy(files, 0, newFilesArray, 0, currentSize);
        // reassign the array
        files = newFilesArray;
    }

    /**
     * Grows on the same condition as the files array, so callers should grow both before writing
     * at a new index to keep the two arrays aligned.
     */
    public synchronized void growLinesHitsForFile() {
        int currentSize = linesHitsForFile.length;
        if (totalRegisteredFiles < currentSize) {
            return;
        }
        int newSize = GROW_FACTOR * currentSize;
        HashSet<Integer>[] newLinesHitsForFile = (HashSet<Integer>[]) new HashSet[newSize];
        System.arraycopy(linesHitsForFile, 0, newLinesHitsForFile, 0, currentSize);
        // reassign the array
        linesHitsForFile = newLinesHitsForFile;
    }

    /**
     * Returns the count from before the increment, which is the index the new file should use.
     * Like the grow methods it is synchronized.
     */
    public synchronized int incrementTotalRegisteredFiles() {
        return totalRegisteredFiles++;
    }

}
