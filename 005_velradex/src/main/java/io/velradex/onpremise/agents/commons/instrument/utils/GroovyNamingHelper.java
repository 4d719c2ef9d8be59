package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * Names of the classes Groovy generates for closures.
 */
public class GroovyNamingHelper {

    private static final String CLOSURE_MARKER = "_closure";

    /**
     * "a.B$_run_closure2" gives "a.B$_run_closure": the index Groovy appends to each closure class.
     */
    public static String removeClosureIndex(String className) {
        // The last marker only, so "a.B$_run_closure1$_closure2" gives
        // "a.B$_run_closure1$_closure"; a marker with no digits after it leaves the name
        // unchanged.
        int marker = className.lastIndexOf(CLOSURE_MARKER);
        if (marker < 0) {
            return className;
        }
        int end = marker + CLOSURE_MARKER.length();
        int digits = end;
        while (digits < className.length() && Character.isDigit(className.charAt(digits))) {
            digits++;
        }
        return className.substring(0, end) + className.substring(digits);
    }
}
