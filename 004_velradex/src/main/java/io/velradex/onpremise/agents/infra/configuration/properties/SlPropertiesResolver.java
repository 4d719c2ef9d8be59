/*
 * Maps property names found in several sources onto a fixed set of canonical sl. names and keeps
 * the merged result. The constructor builds the lookup from unified spellings to canonical names
 * once. Resolving rebuilds resolvedPropertiesMap by reading every source in collection order,
 * dropping names with no canonical match, and then applying the env-var versus system-property
 * conflict rules. The getters read that map under the same lock, and resolveAndUpdate or
 * updateSystemProperties pushes each resolved value to the system-property source when one is
 * among the sources. Nothing is resolved until resolve or resolveAndUpdate is called.
 */
package io.velradex.onpremise.agents.infra.configuration.properties;

import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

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

    private final Collection<SlPropertiesSource> slPropertiesSources;
    private final SystemPropertiesSource systemPropertiesSource;

    /**
     * Keys are unified spellings such as "sltoken", values the canonical names such as "sl.token";
     * read-only after construction.
     */
    private final Map<String, String> unifiedPropNameToCanonicalPropMap;

    /**
     * Keyed by canonical name; shared mutable state guarded by the instance lock, cleared and
     * refilled on every resolve.
     */
    private final Map<String, SlProperty> resolvedPropertiesMap = new HashMap<>();

    public SlPropertiesResolver(
            Collection<Class<?>> slPropertiesClasses,
            Collection<SlPropertiesSource> slPropertiesSources) {
        this(slPropertiesClasses, Collections.emptySet(), slPropertiesSources);
    }

    /**
     * @param slPropertiesClasses           containers for the canonical property names (such as io.velradex.agent.sl.SlProperties)
     * @param additionalCanonicalPropertyNames are canonical property names that are not present in slPropertiesClasses
     * @param slPropertiesSources           represent different sources where to look fo properties(for example: env-vars, system-properties)
     */
    public SlPropertiesResolver(
            Collection<Class<?>> slPropertiesClasses,
            Collection<String> additionalCanonicalPropertyNames,
            Collection<SlPropertiesSource> slPropertiesSources) {

        this.slPropertiesSources = slPropertiesSources;
        // Null when no source is a SystemPropertiesSource, in which case writing system properties
        // does nothing.
        this.systemPropertiesSource = findSystemPropertySource(slPropertiesSources);

        Map<String, String> tmpCanonicalPropNameToUnitfiedPropNameMap = new HashMap<>();
        Map<String, String> tmpUnifiedPropNameToCanonicalPropMap = new HashMap<>();

        Set<String> canonicalPropertyNames = SlPropertiesResolverHelper.resolveSlPropertyNames(slPropertiesClasses);
        canonicalPropertyNames.forEach(s -> fillMapsByCanonicalPropertyName(s,
                tmpCanonicalPropNameToUnitfiedPropNameMap, tmpUnifiedPropNameToCanonicalPropMap));

        if (additionalCanonicalPropertyNames != null) {
            // Extra names must start with sl. and are skipped when their unified form is already
            // taken, so names from the classes win, and among extras the first one wins; e.g.
            // "sl.build-session.id" unifies to the same key as "sl.buildSessionId" and is ignored
            // if that one is already known.
            additionalCanonicalPropertyNames.stream()
                    .filter(s -> s != null && s.startsWith("sl."))
                    .forEach((String s) -> {
                        String unifiedName = SlPropertiesResolverHelper.unifyPropertyName(s);
                        if (!tmpUnifiedPropNameToCanonicalPropMap.containsKey(unifiedName)) {
                            fillMapsByCanonicalPropertyName(s, tmpCanonicalPropNameToUnitfiedPropNameMap,
                                    tmpUnifiedPropNameToCanonicalPropMap);
                        }
                    });
        }

        this.unifiedPropNameToCanonicalPropMap = Collections.unmodifiableMap(tmpUnifiedPropNameToCanonicalPropMap);
    }

    /**
     * Finds if exists systemPropertiesSource in slPropertiesSources
     */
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
        String unifyPropertyName = SlPropertiesResolverHelper.unifyPropertyName(canonicalName);
        tmpCanonicalPropNameToUnitfiedPropNameMap.put(canonicalName, unifyPropertyName);
        tmpUnifiedPropNameToCanonicalPropMap.put(unifyPropertyName, canonicalName);
    }

    /**
     * Resolve configured properties, using slPropertiesSources and canonicalPropertyNames
     */
    public synchronized void resolve() {
        doResolve();
    }

    /**
     * Resolve configured properties, using slPropertiesSources and canonicalPropertyNames
     * and update system properties
     */
    public synchronized void resolveAndUpdate() {
        doResolve();
        resolvedPropertiesMap.forEach(this::setSystemProperty);
    }

    private void doResolve() {
        resolvedPropertiesMap.clear();

        // Sources are merged in the collection's iteration order with putAll, so a later source
        // overrides an earlier one for the same canonical name.
        slPropertiesSources.stream()
                .map(this::resolveSource)
                .forEach(resolvedPropertiesMap::putAll);

        // Conflict rules run on the fully merged map, before logging and before any values are
        // written back.
        fixConflictingProperties();
        resolvedPropertiesMap.values().forEach(slp -> CONSOLE_LOGGER.debug("resolved property: {}", slp));
    }

    private Map<String, SlProperty> resolveSource(SlPropertiesSource slPropertiesSource) {
        Map<String, String> propertiesMap = slPropertiesSource.getPropertiesMap();

        // Several keys in one source can unify to the same canonical name, e.g. SL_TOKEN and
        // sl.token; the merge function keeps whichever entry the stream reaches last.
        return propertiesMap.entrySet().stream()
                .map(e -> resolveEntry(slPropertiesSource, e))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        SlProperty::getCanonicalName,
                        Function.identity(),
                        (v1, v2) -> v2
                ));
    }

    private SlProperty resolveEntry(SlPropertiesSource slPropertiesSource,
                                    Map.Entry<String, String> entry) {
        // Example: the key SL_BUILD_SESSION_ID unifies to slbuildsessionid and maps back to
        // sl.buildSessionId if that canonical name is registered; unknown keys return null and are
        // filtered out by the caller.
        String unifiedPropertyName = SlPropertiesResolverHelper.unifyPropertyName(entry.getKey());
        String canonicalName = unifiedPropNameToCanonicalPropMap.get(unifiedPropertyName);
        if (canonicalName != null) {
            return new SlProperty(canonicalName, entry.getKey(), entry.getValue(),
                    slPropertiesSource.getName());
        }
        return null;
    }

    public synchronized SlProperty getSlProperty(String canonicalPropertyName) {
        return resolvedPropertiesMap.get(canonicalPropertyName);
    }

    public synchronized String getProperty(String canonicalPropertyName) {
        SlProperty slProperty = resolvedPropertiesMap.get(canonicalPropertyName);
        return slProperty != null ? slProperty.getValue() : null;
    }

    public synchronized Map<String, String> getResolvedProperties() {
        // Returns a fresh map of canonical name to raw value; Collectors.toMap throws
        // NullPointerException if any resolved value is null.
        return resolvedPropertiesMap.entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> e.getValue().getValue())
        );
    }

    public synchronized void updateSystemProperties() {
        resolvedPropertiesMap.forEach(this::setSystemProperty);
    }

    private void setSystemProperty(String key, SlProperty slProperty) {
        if (systemPropertiesSource != null) {
            // Keys are canonical names, so system properties are written under the sl. spelling
            // whatever spelling the source used.
            systemPropertiesSource.setPropertyIfNotSet(key, slProperty.getValue());
        }
    }

    private static boolean isSource(String sourceName, SlProperty slProperty) {
        // Source names are compared with the value each SlPropertiesSource reported through
        // getName when the property was resolved.
        return (slProperty != null) && sourceName.equals(slProperty.getSource());
    }

    private static boolean isEnvVarSource(SlProperty slProperty) {
        return isSource("envVars", slProperty);
    }

    private static boolean isSysPropSource(SlProperty slProperty) {
        return isSource("sysProps", slProperty);
    }

    /**
     * In case property comes from an environment variable while otherProperty comes from a system property,
     * property is dropped so that the system property takes precedence.
     *
     * @param property      The property dropped when it was configured in an envVar
     * @param otherProperty The related property that takes precedence when configured as a system property
     */
    private void fixConflictingProperties(String property, String otherProperty) {
        SlProperty resolvedProperty = resolvedPropertiesMap.get(property);
        SlProperty resolvedOtherProperty = resolvedPropertiesMap.get(otherProperty);

        // Example: sl.token from envVars with sl.tokenFile from sysProps removes sl.token; if both
        // come from the same source, or sl.tokenFile is absent, nothing changes.
        if (isEnvVarSource(resolvedProperty) && isSysPropSource(resolvedOtherProperty)) {
            resolvedPropertiesMap.remove(property);
        }
    }

    private void fixConflictingProperties() {
        fixConflictingProperties("sl.token", "sl.tokenFile");
        fixConflictingProperties("sl.buildSessionId", "sl.buildSessionIdFile");
    }
}
