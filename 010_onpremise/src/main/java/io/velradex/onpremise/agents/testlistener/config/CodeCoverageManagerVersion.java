package io.velradex.onpremise.agents.testlistener.config;

/**
 * Which code coverage manager collects the hits (sl.featuresData.codeCoverageManagerVersion): V2
 * keeps them in per-test contexts, V3 also takes the context that travels with the OpenTelemetry
 * context.
 */
public enum CodeCoverageManagerVersion {
    V2,
    V3;

    public static final CodeCoverageManagerVersion DEFAULT_VERSION = V2;

    /**
     * Case-insensitive; null or an unknown name gives the default.
     */
    public static CodeCoverageManagerVersion parseValue(String value, CodeCoverageManagerVersion defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        for (CodeCoverageManagerVersion version : values()) {
            // Compared trimmed and ignoring case, so " v3 " gives V3.
            if (version.name().equalsIgnoreCase(value.trim())) {
                return version;
            }
        }
        // An unknown name gives defaultValue instead of an exception.
        return defaultValue;
    }
}
