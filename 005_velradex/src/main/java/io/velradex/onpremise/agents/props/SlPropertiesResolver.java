/*
 * Maps raw keys from several property sources onto a fixed set of canonical "sl." names and keeps
 * one winning value for each. The constructor turns the helper's canonical names into a lookup
 * keyed by unified form. resolve() then reads the sources in order, matches their keys through
 * that lookup, merges the results and drops environment values shadowed by a file-based system
 * property. Reads and write-back use that merged map, so resolve() must run first.
 */
package io.velradex.onpremise.agents.props;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.configuration.properties.SlProperty;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.props.sources.SlPropertiesSourceConstants;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SlPropertiesResolver {
    private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger();

    /**
     * Keyed by unified form (punctuation removed, lower-cased); when two canonical names unify
     * alike, the one later in sorted order wins.
     */
    private final Map<String, String> unifiedPropNameToCanonicalPropMap;

    /**
     * Keyed by canonical name; resolve() fills and prunes it, and the getters read it.
     */
    private final Map<String, SlProperty> resolvedPropertiesMap = new HashMap<>();

    private final Collection<SlPropertiesSource> slPropertiesSources;

    /**
     * Holds the first SystemPropertiesSource among the sources, or null if there is none, in which
     * case updateSystemProperties does nothing.
     */
    private final SystemPropertiesSource systemPropertiesSource;

    SlPropertiesResolver(Collection<Class<?>> slPropertiesClasses,
                         Collection<SlPropertiesSource> slPropertiesSources) {
        this.slPropertiesSources = slPropertiesSources;
        systemPropertiesSource = findSystemPropertySource(slPropertiesSources);
        Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap = new HashMap<>();
        Map<String, String> tmpUnifiedPropNameToCanonicalPropMap = new HashMap<>();

        Set<String> canonicalPropertyNames = SlPropertiesResolverHelper.resolveSlPropertyNames(slPropertiesClasses);

        canonicalPropertyNames.forEach(cpn -> fillMapsByCanonicalPropertyName(cpn, tmpCanonicalPropNameToUnitfiedPropNameMap, tmpUnifiedPropNameToCanonicalPropMap));

        unifiedPropNameToCanonicalPropMap = Collections.unmodifiableMap(tmpUnifiedPropNameToCanonicalPropMap);
    }

    private SystemPropertiesSource findSystemPropertySource(Collection<SlPropertiesSource> slPropertiesSources) {
        return slPropertiesSources.stream()
                .filter(SystemPropertiesSource.class::isInstance)
                .map(SystemPropertiesSource.class::cast)
                .findFirst()
                .orElse(null);
    }


    private static void fillMapsByCanonicalPropertyName(String canonicalName,
                                                        Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap,
                                                        Map<String, String> tmpUnifiedPropNameToCanonicalPropMap) {
        // Example: "sl.buildSessionId" unifies to "slbuildsessionid", which is also what the
        // environment key "SL_BUILD_SESSION_ID" unifies to.
        String unifyPropertyName = SlPropertiesResolverHelper.unifyPropertyName(canonicalName);
        tmpCanonicalPropNameToUnitfiedPropNameMap.put(canonicalName, unifyPropertyName);
        tmpUnifiedPropNameToCanonicalPropMap.put(unifyPropertyName, canonicalName);
    }

    void resolve() {
        // putAll in source order lets a later source overwrite an earlier one; the map is not
        // cleared first, so a repeated call adds to and overwrites the old result. Pruning must
        // follow the merge because it inspects the winning sources.
        slPropertiesSources.stream().map(this::resolve).forEach(resolvedPropertiesMap::putAll);
        fixConflictingProperties();
        resolvedPropertiesMap.values().forEach(slp -> CONSOLE_LOGGER.debug("resolved property: {}", slp));
    }

    /**
     * Keys that match no known canonical name are dropped, so the result holds only recognised
     * properties.
     */
    private Map<String, SlProperty> resolve(SlPropertiesSource slPropertiesSource) {
        Map<String, String> propertiesMap = slPropertiesSource.getPropertiesMap();
        // Two keys in one source that unify to the same canonical name keep only the last one met,
        // for example "SL_TOKEN" and "sl.token" both in the environment.
        return propertiesMap.entrySet().stream()
                .map(e -> resolve(slPropertiesSource, e))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(SlProperty::getCanonicalName, Function.identity(), (value1, value2) -> value2));
    }

    private SlProperty resolve(SlPropertiesSource slPropertiesSource, Map.Entry<String, String> entry) {
        // Matching ignores case and any run of dots, underscores and hyphens, while the original
        // key and the source name are kept on the property.
        String unifiedPropertyName = SlPropertiesResolverHelper.unifyPropertyName(entry.getKey());
        String canonicalName = unifiedPropNameToCanonicalPropMap.get(unifiedPropertyName);
        if (canonicalName != null) {
            return new SlProperty(canonicalName, entry.getKey(), entry.getValue(), slPropertiesSource.getName());
        }
        return null;
    }

    /**
     * Takes the exact canonical name, such as "sl.token", and returns null when no source supplied
     * it.
     */
    public SlProperty getSlProperty(String canonicalPropertyName) {
        return resolvedPropertiesMap.get(canonicalPropertyName);
    }

    public String getProperty(String canonicalPropertyName) {
        SlProperty slProperty = resolvedPropertiesMap.get(canonicalPropertyName);
        return slProperty != null ? slProperty.getValue() : null;
    }

    public void updateSystemProperties() {
        // Each value is written under its canonical name, even when it came from the environment.
        resolvedPropertiesMap.forEach(this::setSystemProperty);
    }

    private void setSystemProperty(final String key, final SlProperty slProperty) {
        if (systemPropertiesSource != null) {
            systemPropertiesSource.setProperty(key, slProperty.getValue());
        }
    }

    private static boolean isSource(final String sourceName, final SlProperty slProperty) {
        // Null-safe and compares only by name, so a source counts as environment or system
        // properties only when it reports the matching constant.
        return slProperty != null && sourceName.equals(slProperty.getSource());
    }

    private static boolean isEnvVarSource(final SlProperty slProperty) {
        return isSource(SlPropertiesSourceConstants.ENV_VARS, slProperty);
    }

    private static boolean isSysPropSource(final SlProperty slProperty) {
        return isSource(SlPropertiesSourceConstants.SYS_PROPS, slProperty);
    }

    private void fixConflictingProperties(final String property, final String otherProperty) {
        final SlProperty resolvedProperty = resolvedPropertiesMap.get(property);
        final SlProperty resolvedOtherProperty = resolvedPropertiesMap.get(otherProperty);

        // When the property comes from environment variables and its counterpart from system properties,
        // the environment one is dropped. If only one of them is defined, it stays in the resolved map.
        if (isEnvVarSource(resolvedProperty) && isSysPropSource(resolvedOtherProperty)) {
           resolvedPropertiesMap.remove(property);
        }
    }

    private void fixConflictingProperties() {
        // Example: SL_TOKEN in the environment with sl.tokenFile as a system property leaves only
        // sl.tokenFile resolved, whereas a system-property token with an environment token file
        // keeps both.
        fixConflictingProperties("sl.token", "sl.tokenFile");
        fixConflictingProperties("sl.buildSessionId", "sl.buildSessionIdFile");
    }
}
