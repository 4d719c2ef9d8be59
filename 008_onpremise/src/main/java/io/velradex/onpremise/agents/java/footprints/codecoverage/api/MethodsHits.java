/*
 * Wraps a list of hit methods with their summed byte size and derives the method count and average
 * size from them.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@Getter
@AllArgsConstructor
public class MethodsHits {
    private List<MethodData> hittedMethods;
    private int totalBytes;

    /**
     * Returns -1 when there are no methods; otherwise integer division truncates, so 10 bytes over
     * 3 methods gives 3.
     */
    public int getAverageBytes() {
        if (isEmpty()) {
            return -1;
        }
        return totalBytes / hittedMethods.size();
    }

    public int getSize() {
        if (isEmpty()) {
            return 0;
        }
        return hittedMethods.size();
    }

    public boolean isEmpty() {
        return hittedMethods == null || hittedMethods.size() == 0;
    }
}
