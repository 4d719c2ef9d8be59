/*
 * Presents the process environment variables as a properties source, under the env-vars source
 * name.
 */
package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import io.velradex.onpremise.agents.props.sources.SlPropertiesSourceConstants;

import java.util.Map;

/** The environment variables (such as SL_TOKEN). */
public class EnvPropertiesSource implements SlPropertiesSource {

    @Override
    public String getName() {
        return SlPropertiesSourceConstants.ENV_VARS;
    }

    @Override
    public Map<String, String> getPropertiesMap() {
        // System.getenv gives an unmodifiable map, so callers can read the environment here but
        // never change it.
        return System.getenv();
    }
}
