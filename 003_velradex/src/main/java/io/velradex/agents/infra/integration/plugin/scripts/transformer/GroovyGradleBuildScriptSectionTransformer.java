/*
 * Emits the Groovy call with single quotes, so version 1.2 yields classpath('<artifact>:1.2').
 */
package io.velradex.agents.infra.integration.plugin.scripts.transformer;

public class GroovyGradleBuildScriptSectionTransformer extends GradleBuildScriptSectionTransformer {
    @Override
    protected String generateVelradexPluginClasspath(String pluginVersion) {
        return "classpath('" + VELRADEX_PLUGIN_ARTIFACT + ":" + pluginVersion + "')";
    }
}
