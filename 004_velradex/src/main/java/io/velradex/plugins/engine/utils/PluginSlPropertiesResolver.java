/*
 * Resolves the SLProperties settings from environment variables and system properties through one
 * shared resolver built at class load. Each call to resolveAndUpdateSystemProperties runs that
 * resolver's resolveAndUpdate.
 */
package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.configuration.properties.SlPropertiesResolver;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.EnvPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.commons.SlCollections;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class PluginSlPropertiesResolver {
    public static void resolveAndUpdateSystemProperties() {
        SL_PROPERTIES_RESOLVER.resolveAndUpdate();
    }

    private final List<Class<?>> SL_PROPERTIES_CLASSES = SlCollections.unmodifiableList(new Class<?>[]{SLProperties.class});
    private final List<SlPropertiesSource> SL_PROPERTIES_SOURCES = SlCollections.unmodifiableList(new SlPropertiesSource[]{new EnvPropertiesSource(), new SystemPropertiesSource()});
    /**
     * Declared after the two lists it reads, because static fields initialize in text order and it
     * would otherwise see them as null.
     */
    private final SlPropertiesResolver SL_PROPERTIES_RESOLVER = new SlPropertiesResolver(SL_PROPERTIES_CLASSES, SL_PROPERTIES_SOURCES);
}
