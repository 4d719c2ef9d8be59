/*
 * Records one line of an instrumented method: its line number, its method name and a list of hash
 * strings that callers fill in through the public field. getMD5 turns the list and method name
 * into one MD5 digest, while equality looks at the line number alone.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Line {
    /**
     * Starts empty and is public, so its contents are whatever callers add after construction.
     */
    public List<String> hash;
    private final int lineNumber;
    private String methodName;

    public Line(int lineNumber, String methodName) {
        this.lineNumber = lineNumber;
        this.hash = new ArrayList<>();
        this.methodName=methodName;
    }

    public String getMD5() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        HashingUtils utils = new HashingUtils();
        // The input is the list's toString followed by the method name, e.g. hashes ["a","b"] and
        // method "foo" give "[a, b]foo".
        return utils.toMD5(this.hash.toString()+methodName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        Line l = (Line) obj;
        // Two lines with the same number are equal even when their hashes or method names differ.
        return this.getLineNumber() == l.getLineNumber();
    }

    @Override
    public String toString() {
        return "lineNumber:" + this.lineNumber + " " + this.hash;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMethodName() {
        return methodName;
    }
}
