/*
 * Registers the pattern words pid, slMaker and tid with a logback context, so that layouts built
 * from that context turn each word into its converter. The context's registry map is read, or
 * replaced by a new one when it is missing or not a map, and stored back before the entries are
 * added.
 */
package io.velradex.onpremise.agents.infra.logging.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.pattern.Converter;

import io.velradex.onpremise.agents.infra.logging.logback.converters.PidConverter;
import io.velradex.onpremise.agents.infra.logging.logback.converters.SlMarkerConverter;
import io.velradex.onpremise.agents.infra.logging.logback.converters.ThreadIdConverter;

import java.util.HashMap;
import java.util.Map;

public class LogbackUtils {

    public static void addConverters(LoggerContext loggerContext) {
        Map<String, String> ruleRegistry = getRuleRegistry(loggerContext);

        registerConverter(ruleRegistry, "pid", PidConverter.class);
        registerConverter(ruleRegistry, "slMaker", SlMarkerConverter.class);
        registerConverter(ruleRegistry, "tid", ThreadIdConverter.class);
    }

    private static void registerConverter(Map<String, String> ruleRegistry, String key, Class<? extends Converter> converter) {
        // Only the class name is stored, and logback builds the converter from it; a key that is
        // already present is overwritten.
        ruleRegistry.put(key, converter.getName());
    }

    private static Map<String, String> getRuleRegistry(LoggerContext loggerContext) {
        Object ruleRegistryObj = loggerContext.getObject(CoreConstants.PATTERN_RULE_REGISTRY);

        Map<String, String> ruleRegistry;
        // An existing map keeps its other entries, so rules registered earlier survive.
        if (ruleRegistryObj != null && ruleRegistryObj instanceof Map) {
            ruleRegistry = (Map<String, String>) ruleRegistryObj;
        } else {
            ruleRegistry = new HashMap<>();
        }

        loggerContext.putObject(CoreConstants.PATTERN_RULE_REGISTRY, ruleRegistry);
        return ruleRegistry;
    }
}
