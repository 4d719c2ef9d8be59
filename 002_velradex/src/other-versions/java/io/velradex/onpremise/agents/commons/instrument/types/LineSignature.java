/*
 * Describes one source line by its number, its method name, an optional method index and a list of
 * hash strings that can absorb another line's hashes. getMD5 digests the hash list's text followed
 * by the method name, so the digest changes if the hashes, their order or the method name change.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;
import lombok.Getter;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

@Getter
public class LineSignature {

    private List<String> hash = new ArrayList<>();
    private final int lineNumber;
    private String methodName;
    /**
     * Stays UNDEFINED_INDEX unless the three-argument constructor is used.
     */
    private int methodIndex = SignatureConstants.UNDEFINED_INDEX;

    public LineSignature(int lineNumber, String methodName) {
        this.lineNumber = lineNumber;
        this.methodName = methodName;
    }

    public LineSignature(int lineNumber, String methodName, int methodIndex) {
        this(lineNumber, methodName);
        this.methodIndex = methodIndex;
    }

    /**
     * Appends the other line's hashes after this line's, keeping duplicates; the other line is not
     * changed.
     */
    public void mergeHashes(LineSignature otherLine) {
        hash.addAll(otherLine.hash);
    }

    public String getMD5() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        HashingUtils utils = new HashingUtils();
        // List.toString gives text such as [a, b], so hashes a and b in method m digest the string
        // [a, b]m.
        return utils.toMD5(hash.toString() + methodName);
    }

    @Override
    public String toString() {
        return String.format("lineNumber=%s, methodName=%s, methodIndex=%s, hash=%s",
                lineNumber, methodName, methodIndex, hash);
    }
}
