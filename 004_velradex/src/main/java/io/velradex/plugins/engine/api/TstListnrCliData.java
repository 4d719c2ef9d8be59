/*
 * Carries the command-line data for the test listener: a Gradle java-agent argument and a Maven
 * CLI string, along with the Gradle system properties reached through getGradlePluginSysProps.
 * toString formats those properties with TokenValueFormatter's token-aware method.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TstListnrCliData extends AgentCliData {

    private String gradlePluginJavaAgentArg;
    private String mavenPluginTstLisnrCli;

    @Override
    public String toString() {
        return String.format("(gradle: pluginJavaAgentArg=%s, sysProperties=%s; maven: pluginTstLisnrCli=%s)",
                gradlePluginJavaAgentArg, TokenValueFormatter.toStringSysPropertiesWithToken(getGradlePluginSysProps()), mavenPluginTstLisnrCli);
    }
}
