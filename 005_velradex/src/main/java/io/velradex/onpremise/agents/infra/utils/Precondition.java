/*
 * Argument checks that hand back their input, so a call can wrap an assignment. A null value
 * throws NullPointerException with the message, or a default one. A null or zero-length array
 * throws IllegalArgumentException.
 */
package io.velradex.onpremise.agents.infra.utils;

public final class Precondition {

    private Precondition() {
    }

    public static <T> T checkNotNull(T value) {
        return checkNotNull(value, "value can not be null");
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T[] checkArrayNotEmpty(T[] values, String message) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException(message);
        }
        return values;
    }
}
