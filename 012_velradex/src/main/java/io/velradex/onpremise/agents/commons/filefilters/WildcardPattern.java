package io.velradex.onpremise.agents.commons.filefilters;

/**
 * Comma-separated wildcard patterns over class and method names; the infra filters' pattern under
 * the name the instrumentation code uses.
 */
public class WildcardPattern extends io.velradex.onpremise.agents.infra.filters.WildcardPattern {

    public WildcardPattern(String patterns) {
        // The infra class does all the parsing of the comma-separated patterns.
        super(patterns);
    }
}
