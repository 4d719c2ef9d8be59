/*
 * Carries the settings a git-related agent task needs: the workspace path, connection values
 * copied from the agent's shared configuration, the SCM settings and the git executable options.
 * The four SCM getters delegate to the nested ScmSettings, so it must be non-null when they run.
 * createPropConverters lists each property by name for the base class's string form. It passes the
 * token through TokenTruncated first, so the raw token is not listed.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GitWorkConfiguration extends SLAgentConfiguration {

    private String buildSessionId;
    private String workspacePath;
    private String token;
    private String server;
    private String proxy;
    /**
     * Initialized so the delegating getters work after the no-arg constructor; setting it to null
     * makes them throw NullPointerException.
     */
    private ScmSettings scmSettings = new ScmSettings();
    private boolean debugInfoEnabled = true;
    /**
     * Null unless set; the factory fills it from the sl.gitExecPath system property, which may be
     * absent.
     */
    private String gitExecPath;

    public GitWorkConfiguration(String workspacePath) {
        this.workspacePath = workspacePath;
    }
    
    public String getGitProvider() {
        return scmSettings.getGitProvider();
    }
    public String getScmVersion() {
        return scmSettings.getVersion();
    }
    public String getScmBaseUrl() {
        return scmSettings.getBaseUrl();
    }
    public String getScmType() {
        return scmSettings.getType();
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("workspacePath", workspacePath);
        // Only the truncated or masked form of the token goes into the property list.
        propConverts.putSimpleProperty("token", TokenTruncated.truncateOrMask(token));
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("gitProvider", getGitProvider());
        propConverts.putSimpleProperty("scmVersion", getScmVersion());
        propConverts.putSimpleProperty("scmBaseUrl", getScmBaseUrl());
        propConverts.putSimpleProperty("scmType", getScmType());
        propConverts.putSimpleProperty("debugInfoEnabled", isDebugInfoEnabled());
        propConverts.putSimpleProperty("gitExecPath", getGitExecPath());
        return propConverts;
    }

    /**
     * Copies only token, server, proxy and build session id; a null argument leaves all four
     * unchanged, which is null right after construction.
     */
    public void applyConfigurationValues(SLAgentConfiguration.SLAgentConfigurationValues configurationValues) {
        if(configurationValues!=null) {
            this.token = configurationValues.getToken();
            this.server = configurationValues.getServer();
            this.proxy = configurationValues.getProxy();
            this.buildSessionId = configurationValues.getBuildSessionId();
        }
    }

    @Override
    public String toString() {
        // Uses the base class's property formatting, labelled with this class name.
        return toStringProperties("GitWorkConfiguration", false, WITHOUT_CONVERTER);
    }
}
