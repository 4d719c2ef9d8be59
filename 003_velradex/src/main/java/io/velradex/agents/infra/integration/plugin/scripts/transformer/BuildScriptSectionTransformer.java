package io.velradex.agents.infra.integration.plugin.scripts.transformer;

/**
 * Rewrites a build script so it loads the Velradex plugin, returning the new script text.
 */
public interface BuildScriptSectionTransformer {
    String transform(String originalScript, VelradexScriptParameters scriptParameters);
}
