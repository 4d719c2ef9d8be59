package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import java.util.Map;

/** The environment variables (such as SL_TOKEN). */
public class EnvPropertiesSource implements SlPropertiesSource {

    public static final String NAME = "envVars";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, String> getPropertiesMap() {
        return System.getenv();
    }
}
