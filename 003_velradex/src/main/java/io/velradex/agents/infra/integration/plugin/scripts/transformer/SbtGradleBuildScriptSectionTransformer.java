/*
 * A pass-through that ignores its parameters, giving the factory a transformer for SBT that never
 * edits the build file.
 */
package io.velradex.agents.infra.integration.plugin.scripts.transformer;

// SBT scripts are returned unchanged
public class SbtGradleBuildScriptSectionTransformer implements BuildScriptSectionTransformer {
    @Override
    public String transform(String originalScript, VelradexScriptParameters scriptValues) {
        return originalScript;
    }
}
