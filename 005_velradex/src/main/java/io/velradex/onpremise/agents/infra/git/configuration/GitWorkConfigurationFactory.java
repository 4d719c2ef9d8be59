/*
 * Builds a GitWorkConfiguration from the agent's shared values, a workspace path and SCM settings,
 * then layers in two JVM system properties.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

public class GitWorkConfigurationFactory {

        /**
         * Unwraps the parent's values, so parentConfiguration must be non-null.
         */
        public static GitWorkConfiguration createConfiguration(SLAgentConfiguration parentConfiguration, String workspacePath, ScmSettings scmSettings) {
        return createConfiguration(parentConfiguration.getValues(), workspacePath, scmSettings);
    }
    
    public static GitWorkConfiguration createConfiguration(SLAgentConfiguration.SLAgentConfigurationValues configurationValues, String workspacePath, ScmSettings scmSettings) {
        GitWorkConfiguration gitConfiguration = new GitWorkConfiguration(workspacePath);
        
        gitConfiguration.applyConfigurationValues(configurationValues);
        // The passed settings replace the default instance even when null.
        gitConfiguration.setScmSettings(scmSettings);
        // Debug info defaults to true when sl.debugInfoEnabled is absent; the git path stays null
        // when sl.gitExecPath is unset.
        gitConfiguration.setDebugInfoEnabled(SystemPropertiesHelper.getBoolProperty("sl.debugInfoEnabled", true));
        gitConfiguration.setGitExecPath(System.getProperty("sl.gitExecPath"));
        
        return gitConfiguration;
    }
}
