package io.velradex.onpremise.agents.commons.utils;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the argument, so the check can sit inside an assignment.
     */
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
        return obj;
    }

    /**
     * Fails on null, empty or whitespace-only text.
     */
    public static String checkHasText(String text, String message) {
        // The trim is only for the test; the text comes back untrimmed.
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }
}
