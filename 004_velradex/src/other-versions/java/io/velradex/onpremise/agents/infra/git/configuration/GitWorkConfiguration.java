/*
 * Holds configuration values, with Lombok-generated accessors, equality and a no-arg constructor:
 * build session id, workspace path, token, server, proxy, SCM settings, a debug flag and a git
 * executable path. applyConfigurationValues overwrites the four connection-related fields from a
 * values object. createPropConverters lists every setting as a named property, reading the SCM
 * ones through scmSettings and passing the token through TokenTruncated.truncate. toString
 * delegates to the inherited toStringProperties.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
public class GitWorkConfiguration extends SLAgentConfiguration {

    private String buildSessionId;
    private String workspacePath;
    private String token;
    private String server;
    private String proxy;
    /**
     * Created eagerly so getGitProvider and the getScm* delegates work on a new object. Setting it
     * to null through the setter would make them throw NullPointerException.
     */
    private ScmSettings scmSettings = new ScmSettings();
    /**
     * Defaults to true for both constructors, since field initialisers run in each.
     */
    private boolean debugInfoEnabled = true;
    private String gitExecPath;

    public GitWorkConfiguration(String workspacePath) {
        this.workspacePath = workspacePath;
    }

    public String getGitProvider() {
        return this.scmSettings.getGitProvider();
    }

    public String getScmVersion() {
        return this.scmSettings.getVersion();
    }

    public String getScmBaseUrl() {
        return this.scmSettings.getBaseUrl();
    }

    public String getScmType() {
        return this.scmSettings.getType();
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        //Overall settings
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("workspacePath", workspacePath);
        // The token is listed after TokenTruncated.truncate rather than in the form it is stored.
        propConverts.putSimpleProperty("token", TokenTruncated.truncate(token));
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

    public void applyConfigurationValues(SLAgentConfigurationValues configurationValues) {
        // A null argument leaves every field as it is. Otherwise the four values are copied as
        // given, so a null in the source clears the stored value. Workspace path, SCM settings,
        // debug flag and git path are not touched.
        if (configurationValues != null) {
            token = configurationValues.getToken();
            server = configurationValues.getServer();
            proxy = configurationValues.getProxy();
            buildSessionId = configurationValues.getBuildSessionId();
        }
    }

    @Override
    public String toString() {
        return toStringProperties("GitWorkConfiguration", false, WITHOUT_CONVERTER);
    }

}
