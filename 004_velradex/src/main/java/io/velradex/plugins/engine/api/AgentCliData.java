package io.velradex.plugins.engine.api;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Base for per-tool CLI data; the map starts empty, never null, unless a setter replaces it.
 */
@Data
public abstract class AgentCliData {
    /**
     * gradle plugin system properties
     * System properties key-value pairs.
     */
    private Map<String, String> gradlePluginSysProps = new HashMap<>();
}
