/*
 * Wraps a name and a map given by the caller as a properties source, for properties that come from
 * neither the environment nor the JVM.
 */
package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapPropertiesSource implements SlPropertiesSource {

    private final String name;
    private final Map<String, String> properties;

    public MapPropertiesSource(String name, Map<String, String> properties) {
        this.name = name;
        // The copy keeps later changes by the caller out of this source; a null map becomes an
        // empty map that cannot be changed.
        this.properties = properties != null ? new HashMap<>(properties) : Collections.<String, String>emptyMap();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getPropertiesMap() {
        return properties;
    }
}
