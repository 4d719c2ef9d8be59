/*
 * Resolves the agent token and build session id, each from a direct value or a file, taking the
 * pair either from sl. system properties or from a configuration object. applyTokenDataIfValid
 * then parses the chosen token. When the token is valid, it stores the token and publishes the
 * token, customer id and, if absent, the server through CIProps. Callers pick a source, resolve
 * the value, then apply it.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import lombok.Getter;

/**
 * Base class for settings that resolve the token and build session id
 * either from system properties or from a configuration, each given
 * as a direct value or as a file.
 */
public class SLBaseSettings {
    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    protected static final String END_INIT_TOKEN = "... Init token]";
    protected static final String START_INIT_TOKEN = "[Init token ...";
    @Getter private TokenData tokenData;
    @Getter private String token;

    /**
     * ArgumentFileReader decides how the direct value and the file path combine.
     */
    public String getTokenFromSysProperies(){
        return ArgumentFileReader.resolveToken(System.getProperty("sl.token"), System.getProperty("sl.tokenFile"));
    }

    public String resolveConfigToken(SLAgentFlexConfiguration configuration) {
        return ArgumentFileReader.resolveToken(configuration.getToken(), configuration.getTokenFile());
    }

    public String getBuildSessionIdFromSysProperies(){
        return ArgumentFileReader.resolve(System.getProperty("sl.buildSessionId"), System.getProperty("sl.buildSessionIdFile"));
    }

    public String resolveConfigBuildSessionId(SLAgentFlexConfiguration configuration) {
        return ArgumentFileReader.resolve(configuration.getBuildSessionId(), configuration.getBuildSessionIdFile());
    }

    /**
     * tokenData is overwritten even when the token is invalid, so getTokenData reflects the last
     * attempt while getToken keeps the last valid token.
     */
    public boolean applyTokenDataIfValid(String tokenValue) {
        tokenData = TokenParser.parseAndValidate(tokenValue);
        if(!tokenData.isValid()) {
            // Log invalid token
            CONSOLE_LOG.error("Invalid token: {}", tokenData.toStringErrors());
            CONSOLE_LOG.info(END_INIT_TOKEN);
            return false;
        }

        token = tokenValue;

        // The customer id and the default server come from the parsed token, not from separate
        // settings.
        CIProps.setProperty("sl.token", tokenValue);
        CIProps.setProperty("sl.customerId", tokenData.getCustomerId());

        // set server only if the property was not set by the user
        if(CIProps.getProperty("sl.server") == null) {
            CIProps.setProperty("sl.server", tokenData.getServer());
        }
        // The end marker is logged on both the failure and success paths so the init block is
        // always closed.
        CONSOLE_LOG.info(END_INIT_TOKEN);
        return true;
    }

    /**
     * Returns the prefix of the shared console logger, which is the same for every settings
     * instance.
     */
    protected String getConsoleTag() {
        return CONSOLE_LOG.getPrefix();
    }

}
