/*
 * Reads plugin settings from a JSON config file into VelraDexPluginInfo. It then overlays the
 * command-line project filters, repository settings and an optional plugin version. The result
 * goes, together with the workspace path, to GradleIntegration, whose outcome becomes the mode's
 * result. A config file that cannot be read ends the mode before any build script is touched.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.plugins;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.GradleIntegration;
import io.velradex.agents.infra.integration.plugin.model.IntegrationParams;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

/**
 * Gradle integration mode: writes the VelraDex plugin, with the settings of the json config file,
 * into the workspace's root build script (build.gradle, build.gradle.kts or build.sbt) after
 * backing it up. The token is read from the config file.
 */
public class GradleIntegrationModeExecutor extends ModeExecutor<GradleIntegrationArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public GradleIntegrationModeExecutor(GradleIntegrationArguments arguments) {
        super(arguments);
    }

    /**
     * Marks the command-line token as not relevant here; execute never calls getTokenData.
     */
    @Override
    public boolean isTokenRelevant() {
        return false;
    }

    @Override
    public boolean execute() {
        GradleIntegrationArguments args = getArguments();
        VelraDexPluginInfo pluginInfo;
        try {
            // Any failure to read or map the file, whether the file is missing or the JSON is bad,
            // is caught and reported with the exception text, and nothing is written.
            pluginInfo = new ObjectMapper().readValue(new File(args.getConfigFile()), VelraDexPluginInfo.class);
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to read the config file '{}': {}", args.getConfigFile(), e.toString());
            return false;
        }
        GradleProjectConfig projectConfig = pluginInfo.getGradleProjectConfig();
        // The command-line values are applied after the file is read. repoConfig and
        // useOnlyProjectRepoSection are set every time, even when the arguments are empty.
        projectConfig.includedProjectsFrom(args.getProjectsIncluded());
        projectConfig.excludedProjectsFrom(args.getProjectsExcluded());
        projectConfig.setRepoConfig(args.getRepoConfig());
        projectConfig.setUseOnlyProjectRepoSection(args.isUseOnlyProjectRepoSection());
        // An empty plugin version argument keeps the version read from the config file.
        if (StringUtils.isNotEmpty(args.getPluginVersion())) {
            pluginInfo.setPluginVersion(args.getPluginVersion());
        }
        return new GradleIntegration().integrate(new IntegrationParams(args.getWorkspacePath(), pluginInfo));
    }
}
