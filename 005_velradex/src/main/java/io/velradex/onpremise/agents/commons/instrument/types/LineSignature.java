/*
 * Records one source line: its list of hash parts, its line number, and its method name and method
 * index. The index stays at UNDEFINED_INDEX unless the three-argument constructor is used.
 * mergeHashes appends another line's parts, keeping duplicates, and getMD5 digests the whole list
 * together with the method name, so both merge order and content change the result.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class LineSignature
{
    private List<String> hash = new ArrayList<>();
    private final int lineNumber;
    private String methodName;
    private int methodIndex = SignatureConstants.UNDEFINED_INDEX;

    public LineSignature(int lineNumber, String methodName)
    {
        this.lineNumber = lineNumber;
        this.methodName = methodName;
    }

    public LineSignature(int lineNumber, String methodName, int methodIndex) {
        this(lineNumber, methodName);
        this.methodIndex = methodIndex;
    }

    /**
     * Merges this line's hashes with other LineSignature's hashes
     * @param otherLine The other LineSignature
     */
    public void mergeHashes(LineSignature otherLine) {
        hash.addAll(otherLine.hash);
    }

    public String getMD5() {
        // For example, the parts ["a","b"] and method "m" hash the string "[a, b]m".
        return new HashingUtils().toMD5(hash.toString() + methodName);
    }

    @Override
    public String toString() {
        return String.format("lineNumber=%s, methodName=%s, methodIndex=%s, hash=%s", lineNumber, methodName, methodIndex, hash);
    }

}
