/*
 * Loads the property-name classes by name, builds one resolver over the environment and
 * system-property sources, and resolves them as soon as the class is initialised. Every public
 * method works on that single static resolver, so reads and the system-property write-back see the
 * same resolved map.
 */
package io.velradex.onpremise.agents.props;

import io.velradex.onpremise.agents.commons.SlCollections;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.EnvPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SlPropertiesHelper {
    /**
     * A class that cannot be loaded becomes a null entry, and the name scan yields nothing for it,
     * so it simply adds no property names.
     */
    private static final List<Class<?>> SL_PROPERTIES_CLASSES = SlCollections.unmodifiableList(
        SlPropertiesHelper.loadByName("io.velradex.onpremise.agents.infra.constants.SLProperties",
        "io.velradex.onpremise.agents.otel.SlOpentelemetryProperties")
    );

    /**
     * Environment comes first and system properties second, and in the resolver a later source
     * overwrites an earlier one for the same canonical name.
     */
    private static final List<SlPropertiesSource> SL_PROPERTIES_SOURCES = SlCollections.unmodifiableList(
        new EnvPropertiesSource(),
        new SystemPropertiesSource());

    private static final SlPropertiesResolver SL_PROPERTIES_RESOLVER = new SlPropertiesResolver(SL_PROPERTIES_CLASSES, SL_PROPERTIES_SOURCES);

    static {
        resolve();
    }

    public static void resolve() {
        SL_PROPERTIES_RESOLVER.resolve();
    }

    public static String getProperty(String propertyName) {
        return SL_PROPERTIES_RESOLVER.getProperty(propertyName);
    }

    public static void updateSystemProperties() {
        SL_PROPERTIES_RESOLVER.updateSystemProperties();
    }
    private static List<Class<?>> loadByName(String... classNames) {
            return Arrays.stream(classNames).filter(Objects::nonNull).map(SlPropertiesHelper::loadByName).collect(Collectors.toList());
    }

    private static Class<?> loadByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
