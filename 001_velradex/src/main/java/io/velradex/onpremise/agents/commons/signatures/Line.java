/*
 * Holds one source line of a method together with a list of hash strings gathered for it. getMD5()
 * hashes the list's text plus the method name; for example, entries a and b in method m hash the
 * string [a, b]m. Equality compares only line numbers, so lines from different methods with the
 * same number are equal.
 */
package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Line {

    /**
     * Public and mutable; it starts empty and is filled by callers.
     */
    public List<String> hash;
    private final int lineNumber;
    private String methodName;

    public Line(int lineNumber, String methodName) {
        this.lineNumber = lineNumber;
        this.hash = new ArrayList<>();
        this.methodName = methodName;
    }

    public String getMD5() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        HashingUtils utils = new HashingUtils();
        return utils.toMD5(hash.toString()+methodName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(this.getClass())) {
            return false;
        }

        Line l = (Line) obj;

        return  (this.getLineNumber() == l.getLineNumber() );

    }

    @Override
    public String toString() {
        return "lineNumber:" + lineNumber + " " + hash;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMethodName() {
        return methodName;
    }
}
