/*
 * Holds the JVM arguments passed to the build scanner on top of the inherited system properties;
 * equality includes the parent's properties, and toString renders the arguments through
 * TokenValueFormatter.toJson beside the properties map.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class BldScanrCliData extends AgentCliData {
    /**
     * gradle plugin JVM args.
     * JVM arguments
     */
    private List<String> gradlePluginJvmArg = new ArrayList<>();

    @Override
    public String toString() {
        return String.format("(gradle:pluginJvmArg=%s, pluginSysProperties=%s)",
                TokenValueFormatter.toJson(gradlePluginJvmArg), getGradlePluginSysProps());
    }
}
