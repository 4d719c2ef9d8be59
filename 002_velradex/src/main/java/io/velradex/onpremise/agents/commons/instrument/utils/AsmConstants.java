/*
 * Holds one integer constant named for the ASM API level; the private constructor throws, so the
 * class is never instantiated.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

public final class AsmConstants{

    public static final int ASM_VERSION = 458752;

    private AsmConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
