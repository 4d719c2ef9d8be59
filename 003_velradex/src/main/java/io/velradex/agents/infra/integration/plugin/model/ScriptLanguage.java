/*
 * Describes each supported build-script language: the root script file name, its extension, a
 * one-argument format template for an appended apply line, the plugin info writer, the classpath
 * template resource, the default repository code and the plugin component. BuildScriptFinder
 * probes the constants in declaration order, so if a workspace has both build.gradle and
 * build.gradle.kts, GROOVY is chosen.
 */
package io.velradex.agents.infra.integration.plugin.model;

import io.velradex.agents.infra.integration.plugin.serialization.PluginInfoWriter;
import io.velradex.onpremise.agents.infra.types.Component;

import lombok.Getter;

public enum ScriptLanguage {
    GROOVY(
            "build.gradle",
            ".gradle",
            "apply from: '%s'\n",
            PluginInfoWriter.forGroovy(),
            "velradex-groovy-script.template",
            "mavenCentral()",
            Component.GRADLE_PLUGIN),
    KOTLIN(
            "build.gradle.kts",
            ".gradle.kts",
            "apply(from = \"%s\")\n",
            PluginInfoWriter.forKotlin(),
            "velradex-kotlin-script.template",
            "mavenCentral()",
            Component.GRADLE_PLUGIN),
    /**
     * SBT reuses the Kotlin-style apply template and has no default repository code, so the
     * generator passes a null repository to the transformer when no repository is configured.
     */
    SBT(
            "build.sbt",
            ".sbt",
            "apply(from = \"%s\")\n",
            PluginInfoWriter.forSbt(),
            "velradex-sbt-script.template",
            null,
            Component.SBT_PLUGIN);

    @Getter
    private final String mainScriptFileName;
    @Getter
    private final String scriptExtension;
    @Getter
    private final String codeToAppendTemplate;
    @Getter
    private final PluginInfoWriter pluginInfoWriter;
    @Getter
    private final String scriptTemplateResource;
    /**
     * Used only when the configured repository is null or empty; null for SBT.
     */
    @Getter
    private final String defaultMavenRepoCode;
    @Getter
    private final Component component;

    ScriptLanguage(
            String mainScriptFileName,
            String scriptExtension,
            String codeToAppendTemplate,
            PluginInfoWriter pluginInfoWriter,
            String scriptTemplateResource,
            String defaultMavenRepoCode,
            Component component
    ) {
        this.mainScriptFileName = mainScriptFileName;
        this.scriptExtension = scriptExtension;
        this.codeToAppendTemplate = codeToAppendTemplate;
        this.pluginInfoWriter = pluginInfoWriter;
        this.scriptTemplateResource = scriptTemplateResource;
        this.defaultMavenRepoCode = defaultMavenRepoCode;
        this.component = component;
    }
}
