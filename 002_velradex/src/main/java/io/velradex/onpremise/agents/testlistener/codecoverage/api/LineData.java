/*
 * Lists the hit line numbers for one file name, as built by the line collector.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import java.util.ArrayList;

public class LineData {
    private String fileName;
    private String uniqueId;
    private ArrayList<Integer> lineNumbers;

    /**
     * uniqueId is not set here and stays null until setUniqueId is called.
     */
    public LineData(String fileName, ArrayList<Integer> lineNumbers) {
        this.fileName = fileName;
        // The list is kept by reference, so changes made to it by the caller show here.
        this.lineNumbers = lineNumbers;
    }

    public String getFileName() {
        return fileName;
    }

    public ArrayList<Integer> getLineNumbers() {
        return lineNumbers;
    }
    public void setLineNumbers(ArrayList<Integer> lineNumbers) {
        this.lineNumbers = lineNumbers;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
