/*
 * Registers custom conversion words for Logback layout patterns by adding them to the pattern rule
 * registry held in the LoggerContext under "PATTERN_RULE_REGISTRY". Patterns parsed after
 * addConverters runs can then use %pid, %slMaker and %tid.
 */
package io.velradex.onpremise.agents.infra.logging.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.core.pattern.Converter;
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

    private static void registerConverter(Map<String, String> ruleRegistry, String key , Class<? extends Converter> converter){
        // This stores the class name rather than the class, and it replaces any existing entry
        // with the same key.
        ruleRegistry.put(key, converter.getName());
    }

    private static Map<String, String> getRuleRegistry(LoggerContext loggerContext) {
        Map<String, String> ruleRegistry;
        Object ruleRegistryObj = loggerContext.getObject("PATTERN_RULE_REGISTRY");
        // A missing entry or a non-Map value is replaced by a fresh empty map, which discards the
        // old value.
        if (ruleRegistryObj == null || !(ruleRegistryObj instanceof Map)){
            ruleRegistry = new HashMap<>();
        } else {
            ruleRegistry = (Map<String, String>) ruleRegistryObj;
        }
        // The map is stored back even when it was already present, so the registrations always
        // change the map the context holds.
        loggerContext.putObject("PATTERN_RULE_REGISTRY", ruleRegistry);
        return ruleRegistry;
    }
}
