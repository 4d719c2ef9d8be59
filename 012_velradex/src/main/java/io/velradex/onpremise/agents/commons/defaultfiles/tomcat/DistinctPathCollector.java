package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects paths once each, in the order first seen.
 */
public class DistinctPathCollector {
    private final Set<String> values = new LinkedHashSet<>();

    public void add(String path) {
        values.add(path);
    }

    public List<String> getValues() {
        // This returns a copy, so callers cannot change the collected set. A repeated path keeps
        // its first position.
        return new ArrayList<>(values);
    }
}
