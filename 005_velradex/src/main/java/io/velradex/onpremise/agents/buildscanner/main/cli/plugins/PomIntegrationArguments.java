/*
 * Holds the parsed values of the pom integration mode on top of the restore mode's workspace
 * fields, which the superclass keeps. Lombok generates the accessors, equality and text form.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Arguments of the pom integration mode: the workspace, the plugin version and the json file with
 * the plugin's configuration.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true, exclude = "integrationToken")
public class PomIntegrationArguments extends PomRestoreArguments {
    private String configFile;
    private String pluginVersion;
    private boolean modifyParentPom;
    private String mavenLocalRepoPath;
    /**
     * Left out of the generated toString, so printing these arguments does not show the token. The
     * inherited getToken still returns null.
     */
    private String integrationToken;

    public PomIntegrationArguments(boolean recursive, ModesOptions.ExecMode execMode, String workspacePath,
                                   boolean enableNoneZeroErrorCode, String configFile, String pluginVersion,
                                   boolean modifyParentPom, String mavenLocalRepoPath, String integrationToken) {
        // The four shared values go to the restore arguments, so equals and toString, which call
        // the superclass, cover them too.
        super(recursive, execMode, workspacePath, enableNoneZeroErrorCode);
        this.configFile = configFile;
        this.pluginVersion = pluginVersion;
        this.modifyParentPom = modifyParentPom;
        this.mavenLocalRepoPath = mavenLocalRepoPath;
        this.integrationToken = integrationToken;
    }
}
