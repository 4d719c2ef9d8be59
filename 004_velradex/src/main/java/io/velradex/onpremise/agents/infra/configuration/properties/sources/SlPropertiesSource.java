package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import java.util.Map;

/** Where sl.* properties can be given: a name and the properties it holds, under their own names. */
public interface SlPropertiesSource {

    String getName();

    /**
     * Keys are the names as the source holds them, not canonical names.
     */
    Map<String, String> getPropertiesMap();
}
