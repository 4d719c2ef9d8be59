package io.velradex.plugins.engine.staticparams;

import io.velradex.onpremise.agents.infra.configuration.properties.SlPropertiesResolver;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.MapPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.constants.SLProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Normalizes user-supplied static instrumentation parameters into resolved {@code sl.*} properties.
 *
 * <p>Keys starting with {@code sl.} / {@code sl_} / {@code sl-} (case-insensitive) are passed to the
 * resolver as they are. Any other key is mapped through {@link #FRIENDLY_ALIASES} (if present) and
 * prefixed with {@code sl.}. The friendly source is given to {@link SlPropertiesResolver} before the
 * explicit source.
 */
public final class StaticParamsNormalizer {

    /**
     * Friendly parameter names mapped to the SL property names they stand for.
     */
    private static final Map<String, String> FRIENDLY_ALIASES;

    static {
        Map<String, String> m = new HashMap<>();
        m.put("branch", "branchName");
        m.put("build", "buildName");
        FRIENDLY_ALIASES = Collections.unmodifiableMap(m);
    }

    private StaticParamsNormalizer() {
    }

    /**
     * Normalizes user-supplied static-instrumentation parameter names to canonical {@code sl.*} form
     * and resolves them.
     *
     * @param rawParams the user-supplied params; may be {@code null}
     * @return the resolved properties, an empty map for empty input, or {@code null} when
     *         {@code rawParams} is {@code null}
     */
    public static Map<String, String> normalize(Map<String, String> rawParams) {
        // Null input yields null, not an empty map; callers must check for it.
        if (rawParams == null) {
            return null;
        }
        if (rawParams.isEmpty()) {
            return new HashMap<>();
        }

        // Partition raw input by SL prefix gate; friendly keys get aliased and "sl."-prefixed.
        Map<String, String> preProcessed = new HashMap<>();
        Map<String, String> slPropertiesSourceMap = new HashMap<>();
        for (Map.Entry<String, String> entry : rawParams.entrySet()) {
            String key = entry.getKey();
            // The prefix check ignores case, so "SL.x" and "sl_x" also go to the explicit source
            // unchanged.
            if (startsWithSlVariant(key)) {
                slPropertiesSourceMap.put(key, entry.getValue());
                continue;
            }
            // Unknown friendly keys keep their name; for example "branch" becomes "sl.branchName"
            // and "foo" becomes "sl.foo".
            String aliased = FRIENDLY_ALIASES.getOrDefault(key, key);
            preProcessed.put("sl." + aliased, entry.getValue());
        }

        // Additional properties accepted by the resolver beside the SLProperties ones.
        Collection<String> additionalPropertyNames = new HashSet<>();
        additionalPropertyNames.addAll(preProcessed.keySet());
        // Only explicit keys starting with lowercase "sl." are added as extra names; "sl_" or
        // "sl-" keys, or other casings, are not.
        additionalPropertyNames.addAll(
                slPropertiesSourceMap.keySet().stream().filter(k -> k.startsWith("sl.")).collect(Collectors.toSet()));

        SlPropertiesSource staticParamsFriendly = new MapPropertiesSource("staticParamsFriendly", preProcessed);
        SlPropertiesSource staticParams = new MapPropertiesSource("staticParams", slPropertiesSourceMap);
        // The friendly source is listed before the explicit one, so the resolver sees them in that
        // order.
        SlPropertiesResolver resolver = new SlPropertiesResolver(
                Collections.singletonList(SLProperties.class),
                additionalPropertyNames,
                Arrays.asList(
                        staticParamsFriendly,
                        staticParams
                )
        );
        resolver.resolve();
        return resolver.getResolvedProperties();
    }

    // Prefix gate (case-insensitive): sl. / sl_ / sl-.
    private static boolean startsWithSlVariant(String key) {
        String lower = key.toLowerCase(Locale.ROOT);
        return lower.startsWith("sl.") || lower.startsWith("sl_") || lower.startsWith("sl-");
    }

}
