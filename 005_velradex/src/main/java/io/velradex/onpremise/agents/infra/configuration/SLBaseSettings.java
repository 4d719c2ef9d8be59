/*
 * Base for agent settings classes. It holds the accepted token and its parsed TokenData. Its
 * helpers resolve the token and build session id either from system properties or from a flex
 * configuration, each through ArgumentFileReader with a direct value and a file path.
 * applyTokenDataIfValid parses a token and, only when it is valid, stores it and publishes the
 * token, the customer id and, if still unset, the server into CIProps. Subclasses implement
 * execute to gather their settings.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

import lombok.Getter;

public abstract class SLBaseSettings {

    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    @Getter
    private TokenData tokenData;

    @Getter
    private String token;

    /**
     * Closing marker printed on both the valid and the invalid token path; START_INIT_TOKEN is its
     * opening pair.
     */
    protected static final String END_INIT_TOKEN = "... Init token]";

    protected static final String START_INIT_TOKEN = "[Init token ...";

    public String getTokenFromSysProperies(){
        return ArgumentFileReader.resolve(System.getProperty("sl.token"), System.getProperty("sl.tokenFile"));
    }

    public String resolveConfigToken(SLAgentFlexConfiguration configuration){
        return ArgumentFileReader.resolve(configuration.getToken(), configuration.getTokenFile());
    }

    public String getBuildSessionIdFromSysProperies(){
        return ArgumentFileReader.resolve(System.getProperty("sl.buildSessionId"), System.getProperty("sl.buildSessionIdFile"));
    }

    public String resolveConfigBuildSessionId(SLAgentFlexConfiguration configuration){
        return ArgumentFileReader.resolve(configuration.getBuildSessionId(), configuration.getBuildSessionIdFile());
    }

    public boolean applyTokenDataIfValid(String tokenValue) {

        // tokenData is replaced before validation, so after a failure getTokenData returns the
        // invalid result while token keeps its earlier value.
        tokenData = TokenParser.parseAndValidate(tokenValue);

        if (!tokenData.isValid()) {
            // init token failed
            CONSOLE_LOG.error("Invalid token: {}", tokenData.toStringErrors());
            CONSOLE_LOG.info(END_INIT_TOKEN);
            return false;
        }

        token              = tokenValue;
        CIProps.setProperty("sl.token", tokenValue);
        CIProps.setProperty("sl.customerId", tokenData.getCustomerId());

        // An sl.server already present in CIProps is kept; only a missing one is filled from the
        // token.
        if (CIProps.getProperty("sl.server") == null) {
            CIProps.setProperty("sl.server", tokenData.getServer());
        }

        CONSOLE_LOG.info(END_INIT_TOKEN);
        return true;
    }

    /**
     * Gathers the settings from their sources; false when the agent must not go on.
     */
    public abstract boolean execute();

    protected String getConsoleTag(){
        return CONSOLE_LOG.getPrefix();
    }
}
