package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A method registered for coverage: its unique id, the file (class) it belongs to and the runtime
 * id the instrumented code reports hits with.
 */
@Data
@NoArgsConstructor
public class MethodData {
    private String uniqueId;
    private String fileName;
    /**
     * Left at 0 by the two-argument and no-argument constructors.
     */
    private int methodId;

    public MethodData(String uniqueId, String fileName) {
        this.uniqueId = uniqueId;
        this.fileName = fileName;
    }

    public MethodData(String uniqueId, String fileName, int methodId) {
        this(uniqueId, fileName);
        this.methodId = methodId;
    }

    /**
     * Estimate only, in the way of FileLinesHits: two bytes per char of the id and the file name.
     */
    public int getBytesSize() {
        // Throws NullPointerException if either name is null. E.g. a 10-char id and a 20-char file
        // name give (10 + 20) * 2 = 60.
        return (uniqueId.length() + fileName.length()) * 2;
    }
}
