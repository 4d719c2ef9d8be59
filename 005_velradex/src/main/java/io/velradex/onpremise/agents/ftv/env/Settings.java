/*
 * Named key-value layer held by AgentSettings: the name is checked by Assert.hasText, and a null
 * map becomes an empty one. The map that is passed in is kept as is, so later changes to it show
 * through.
 */
package io.velradex.onpremise.agents.ftv.env;

import io.velradex.onpremise.agents.ftv.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Settings {

    private final String name;
    private final Map<String, String> source;

    public Settings(String newName, Map<String, String> newSource) {
        Assert.hasText(newName, "settings name must contain at least one character");
        this.name = newName;
        this.source = newSource == null ? new HashMap<>() : newSource;
    }

    public Settings(String newName) {
        this(newName, null);
    }

    public String getName() {
        return name;
    }

    /**
     * Read-only view over the same map, not a copy.
     */
    public Map<String, String> getSource() {
        return Collections.unmodifiableMap(source);
    }

    public boolean containsValue(String name) {
        return getValue(name) != null;
    }

    public String getValue(String name) {
        return source.get(name);
    }

}
