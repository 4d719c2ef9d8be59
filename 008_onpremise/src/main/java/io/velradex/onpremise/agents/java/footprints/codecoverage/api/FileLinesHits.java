/*
 * Pairs one file name with the line numbers hit in it and estimates how many bytes that pair
 * takes.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class FileLinesHits {
    private String        fileName;
    private List<Integer> lineNumbers;

    public FileLinesHits(String fileName, List<Integer> lineNumbers) {
        this.fileName = fileName;
        this.lineNumbers = lineNumbers;
    }


    /**
     * Counts two bytes per name character plus four per line, so "A.java" with three lines gives
     * 12 + 12 = 24.
     */
    public int getBytesSize() {
        return (fileName.length() * 2) + (lineNumbers.size() * 4);
    }
}
