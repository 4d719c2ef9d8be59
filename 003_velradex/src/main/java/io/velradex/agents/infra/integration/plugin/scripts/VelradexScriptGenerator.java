/*
 * Produces the modified build script text for one language. generate loads the language's template
 * from the classpath, defaults the plugin info's log flag, turns the included and excluded project
 * lists into quoted comma-joined strings, serializes the plugin info with the language's writer
 * and picks the repository code. It then runs the language's section transformer over the original
 * script and substitutes all of these into the template placeholders. The class holds no state
 * between calls besides constants, but it does change the plugin info object it is given.
 */
package io.velradex.agents.infra.integration.plugin.scripts;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.plugin.model.ScriptLanguage;
import io.velradex.agents.infra.integration.plugin.scripts.transformer.BuildScriptSectionTransformer;
import io.velradex.agents.infra.integration.plugin.scripts.transformer.BuildScriptSectionTransformerFactory;
import io.velradex.agents.infra.integration.plugin.scripts.transformer.VelradexScriptParameters;
import io.velradex.agents.infra.integration.plugin.serialization.PluginInfoWriter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import io.velradex.dependencies.org.slf4j.Logger;

public class VelradexScriptGenerator {
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    /**
     * Literal markers expected in the template resources; String.replace substitutes every
     * occurrence of each.
     */
    private static final String ORIGINAL_SCRIPT_PLACEHOLDER = "$$ORIGINAL_SCRIPT$$";
    private static final String PLUGIN_VERSION_PLACEHOLDER = "$$PLUGIN_VERSION$$";
    private static final String EXCLUDED_PROJECTS_PLACEHOLDER = "$$EXCLUDED_PROJECTS$$";
    private static final String INCLUDED_PROJECTS_PLACEHOLDER = "$$INCLUDED_PROJECTS$$";
    private static final String CONFIG_CLOSURE_PLACEHOLDER = "$$CONFIG_CLOSURE$$";

    private static final String COMMA = ",";

    public VelradexScriptGenerator() {}

    public String generate(
            String originalScript,
            VelraDexPluginInfo pluginInfo,
            String pluginVersion,
            ScriptLanguage scriptLanguage
    ) {
        // The template is read fresh from the classpath on every call.
        String template = readFromResources(scriptLanguage.getScriptTemplateResource());
        // Must run before the plugin info is serialized, so the writer sees false instead of a
        // null log flag; this changes the caller's object.
        processPluginInfoDefaults(pluginInfo);

        GradleProjectConfig gradleProjectConfig = pluginInfo.getGradleProjectConfig();

        // Each project name goes through StringUtils.inQuotes and the results are joined with
        // commas and no spaces; a null or empty list gives "".
        String includedProjectsString =  toCommaSeparatedList(gradleProjectConfig.getIncludedProjects());
        String excludedProjectsString =  toCommaSeparatedList(gradleProjectConfig.getExcludedProjects());

        PluginInfoWriter pluginInfoWriter = scriptLanguage.getPluginInfoWriter();
        String configClosureString = pluginInfoWriter.asString(pluginInfo);
        String repoConfigParam = gradleProjectConfig.getRepoConfig();

        // A null or empty configured repository falls back to the language default, which for SBT
        // is itself null.
        String repoConfig = StringUtils.isNullOrEmpty(repoConfigParam) ? scriptLanguage.getDefaultMavenRepoCode() : repoConfigParam;
        BuildScriptSectionTransformer buildScriptTransformer =
                BuildScriptSectionTransformerFactory.createBuildScriptSectionTransformer(scriptLanguage);

        // The transformer gets the plugin version, chosen repository code and the
        // project-repo-only flag, and its output becomes the original-script part of the template.
        String preprocessedScript = buildScriptTransformer.transform(originalScript,
                new VelradexScriptParameters(pluginVersion, repoConfig, gradleProjectConfig.isUseOnlyProjectRepoSection()));

        return fillTemplate(preprocessedScript,
                pluginVersion,
                template,
                includedProjectsString,
                excludedProjectsString,
                configClosureString);
    }

    private void processPluginInfoDefaults(VelraDexPluginInfo pluginInfo) {
        if (pluginInfo.getLogEnabled() == null)
            pluginInfo.setLogEnabled(false);
    }

    private String fillTemplate(String originalScript,
                                String pluginVersion,
                                String template,
                                String includedProjectsString,
                                String excludedProjectsString,
                                String configClosureString) {
        // The script is substituted first, so placeholder text inside the script is also replaced
        // by the later calls; a null pluginVersion or script makes replace throw
        // NullPointerException.
        return template
                .replace(ORIGINAL_SCRIPT_PLACEHOLDER, originalScript)
                .replace(PLUGIN_VERSION_PLACEHOLDER, pluginVersion)
                .replace(EXCLUDED_PROJECTS_PLACEHOLDER, excludedProjectsString)
                .replace(INCLUDED_PROJECTS_PLACEHOLDER, includedProjectsString)
                .replace(CONFIG_CLOSURE_PLACEHOLDER, configClosureString);
    }

    private String toCommaSeparatedList(List<String> strings) {
        // Returning an empty string lets the placeholder vanish from the template instead of
        // receiving "null".
        if (strings == null || strings.isEmpty())
            return "";
        else 
            return strings.stream().map(StringUtils::inQuotes).collect(Collectors.joining(COMMA));
    }

    private String readFromResources(String scriptTemplateResourcePath) {
        // A missing resource gives a null stream, and the reader constructor then throws
        // NullPointerException, a RuntimeException that the integrator records as an error.
        InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(scriptTemplateResourcePath);
        try (Reader reader = new InputStreamReader(resourceAsStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            int c;
            StringBuilder stringBuilder = new StringBuilder();
            // Reads one char at a time as UTF-8; try-with-resources closes both readers and the
            // underlying stream.
            while ((c = bufferedReader.read()) != -1) {
                stringBuilder.append((char) c);
            }
            return stringBuilder.toString();
        } catch (IOException exception) {
            LOGGER.error("Couldn't read the VelraDex integration script from resources.", exception);
            // Wrapped in RuntimeException so the integrator's RuntimeException handler records it
            // and removes the backups.
            throw new RuntimeException(exception);
        }
    }
}
