/*
 * Holds the Gradle integration mode's values on top of the workspace path and non-zero code flag
 * kept by BaseGradleArguments.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Arguments of the Gradle integration mode: the workspace, the json file with the plugin's
 * configuration, the projects to include or exclude, the plugin version and repositories.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GradleIntegrationArguments extends BaseGradleArguments {
    private String configFile;
    /**
     * The project filters are kept as the raw option strings, and no splitting happens here.
     */
    private String projectsExcluded;
    private String projectsIncluded;
    private String pluginVersion;
    private String repoConfig;
    /**
     * A flag, so it is false when the option is absent.
     */
    private boolean useOnlyProjectRepoSection;

    /**
     * The non-zero code flag comes last here but is passed to the base along with the mode and
     * workspace path, and the remaining values are stored in this class.
     */
    public GradleIntegrationArguments(ModesOptions.ExecMode execMode, String workspacePath, String configFile,
                                      String projectsExcluded, String projectsIncluded, String pluginVersion,
                                      String repoConfig, boolean useOnlyProjectRepoSection, boolean enableNoneZeroErrorCode) {
        super(execMode, workspacePath, enableNoneZeroErrorCode);
        this.configFile = configFile;
        this.projectsExcluded = projectsExcluded;
        this.projectsIncluded = projectsIncluded;
        this.pluginVersion = pluginVersion;
        this.repoConfig = repoConfig;
        this.useOnlyProjectRepoSection = useOnlyProjectRepoSection;
    }
}
