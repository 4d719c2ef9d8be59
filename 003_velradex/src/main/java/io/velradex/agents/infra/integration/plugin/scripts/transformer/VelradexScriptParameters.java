/*
 * Immutable Lombok value bundling the plugin version, repository text and repository-placement
 * flag.
 */
package io.velradex.agents.infra.integration.plugin.scripts.transformer;

import lombok.Value;

@Value
public class VelradexScriptParameters {
    String pluginVersion;
    String repository;
    boolean useOnlyProjectRepoSection;
}
