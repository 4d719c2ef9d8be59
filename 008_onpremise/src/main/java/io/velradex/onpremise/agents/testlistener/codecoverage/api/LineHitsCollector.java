/*
 * Collects which lines were hit in each registered file. addFile assigns an id counting up from 0,
 * addLineHit records a line under that id, and getLineFootprintsAndClear turns every file with
 * hits into a LinesHits and empties the sets. File names and hit sets live in two parallel arrays
 * indexed by the same id, and both double when full. Registrations are never removed and clearing
 * only empties the sets, so ids stay valid from one report to the next. The methods that touch
 * registrations or hits are synchronized on the instance.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LinesHits;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@NoArgsConstructor
@Data
public class LineHitsCollector {
    public static final int                GROW_FACTOR                 = 2;
    public static final int                REPORTED_FILES_INITIAL_SIZE = 5 * 1024;
    /**
     * Also the next free id; both arrays hold entries only at indexes below it.
     */
    private             int                totalRegisteredFiles        = 0;
    private             String[]           files                       = new String[REPORTED_FILES_INITIAL_SIZE];
    private             HashSet<Integer>[] linesHitsForFile            = createHashSetArray(REPORTED_FILES_INITIAL_SIZE);


    /**
     * Both arrays grow before the id is taken, so the index written always lies inside them; the
     * first file gets id 0.
     */
    public synchronized int addFile(String fileName) {

        growFilesArrayIfNeeded();
        growLinesHitsForFile();
        int fileId = incrementTotalRegisteredFiles();

        files[fileId] = fileName;
        linesHitsForFile[fileId] = new HashSet<Integer>();


        return fileId;
    }

    /**
     * Doubles only once every slot is used, e.g. registering the 5121st file grows 5120 slots to
     * 10240.
     */
    public synchronized void growFilesArrayIfNeeded() {
        int currentSize = files.length;

        if (totalRegisteredFiles < currentSize) {
            return;
        }

        int    newSize        = currentSize * GROW_FACTOR;
        String[] newFilesArray = new String[newSize];
        System.arraycopy(files, 0, newFilesArray, 0, currentSize);
        files = newFilesArray;
    }

    /**
     * The id must come from addFile; the set drops duplicates, so a line hit many times is kept
     * once.
     */
    public synchronized void addLineHit(int runtimeFileId, int lineNumber) {
        HashSet<Integer> linesHits = getLinesHitsForFile()[runtimeFileId];
        linesHits.add(lineNumber);
    }

    public synchronized LinesHits getLineFootprintsAndClear() {
        List<FileLinesHits> lineFootprintsList = new ArrayList<>();

        int    totalBytes     = 0;
        int totalLinesHits = 0;

        for (int i = 0; i < getTotalRegisteredFiles(); i++) {
            // The set is copied into a new list before cleanLinesPerFileArray runs, so the
            // returned lists survive the clearing.
            ArrayList<Integer> linesArray = new ArrayList<>(getLinesHitsForFile()[i]);
            if (!linesArray.isEmpty()) {
                FileLinesHits lineHits = new FileLinesHits(getFiles()[i], linesArray);
                lineFootprintsList.add(lineHits);

                totalLinesHits += linesArray.size();
                totalBytes += lineHits.getBytesSize();
            }

        }
        cleanLinesPerFileArray();

        return new LinesHits(lineFootprintsList, totalLinesHits, totalBytes);

    }

    public synchronized void clearHits() {
        cleanLinesPerFileArray();
    }

    /**
     * Empties each set in place rather than replacing it, so later addLineHit calls keep finding a
     * set at every registered id.
     */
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

        int           newSize             = currentSize * GROW_FACTOR;
        HashSet<Integer>[] newLinesHitsForFile = createHashSetArray(newSize);
        System.arraycopy(linesHitsForFile, 0, newLinesHitsForFile, 0, currentSize);
        linesHitsForFile = newLinesHitsForFile;
    }

    private int incrementTotalRegisteredFiles() {
        return totalRegisteredFiles++;
    }

    private HashSet<Integer>[] createHashSetArray(int size) {
        return new HashSet[size];
    }

}
