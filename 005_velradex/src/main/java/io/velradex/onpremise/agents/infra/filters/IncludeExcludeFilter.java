package io.velradex.onpremise.agents.infra.filters;

/**
 * Filters names (packages, classes or file paths) by comma-separated include and exclude wildcard
 * lists. Path separators in names and patterns count as dots, so "com.acme.*" takes
 * "com/acme/A.class". An exclude match wins over an include match.
 */
public class IncludeExcludeFilter {

    private final WildcardPattern included;
    private final WildcardPattern excluded;

    public IncludeExcludeFilter(String included, String excluded) {
        this.included = new WildcardPattern(normalize(included));
        this.excluded = new WildcardPattern(normalize(excluded));
    }

    /** True when the value is not excluded and is included, or no include list was given. */
    public boolean filter(String value) {
        // With no include list everything not excluded passes; with one, only matching names pass.
        return filter(value, included.isEmpty());
    }

    /**
     * False when the value matches an exclude pattern, true when it matches an include pattern,
     * otherwise the default result.
     */
    public boolean filter(String value, boolean defaultResult) {
        // A null value matches no pattern, so it gets the default result.
        String name = normalize(value);
        if (excluded.matches(name)) {
            return false;
        }
        if (included.matches(name)) {
            return true;
        }
        return defaultResult;
    }

    private static String normalize(String value) {
        // "com/acme/A.class" becomes "com.acme.A.class", so a dotted pattern can match it.
        return value == null ? null : value.replace('/', '.').replace('\\', '.');
    }
}
