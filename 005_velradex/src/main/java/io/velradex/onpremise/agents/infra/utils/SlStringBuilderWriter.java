/*
 * Lets Writer-based code fill a StringBuilder the caller owns: each write appends the given chars,
 * and toString returns everything written so far.
 */
package io.velradex.onpremise.agents.infra.utils;

import java.io.Writer;

/** A Writer that appends to a StringBuilder (not synchronized, unlike StringWriter). */
public class SlStringBuilderWriter extends Writer {

    private final StringBuilder builder;

    public SlStringBuilderWriter(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void write(char[] chars, int offset, int length) {
        builder.append(chars, offset, length);
    }

    @Override
    public void flush() {
    }

    /**
     * Close releases nothing, so later writes still append to the builder.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
