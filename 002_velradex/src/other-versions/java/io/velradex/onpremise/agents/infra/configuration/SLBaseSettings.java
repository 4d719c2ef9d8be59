/*
 * Base class with helpers that resolve the token and the build session id either from system
 * properties or from an SLAgentFlexConfiguration. Each helper passes a direct value and a file
 * path to ArgumentFileReader.resolve. applyTokenDataIfValid then writes the values taken from a
 * token into system properties.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

public class SLBaseSettings 
{
	/**
	 * Logger for printing logs to console.
	 */
	protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	
	public String getTokenFromSysProperies()
	{
		return ArgumentFileReader.resolve(System.getProperty(SLProperties.TOKEN), System.getProperty(SLProperties.TOKEN_FILE));
	}

    public String resolveConfigToken(SLAgentFlexConfiguration agentConfiguration)
    {
        return ArgumentFileReader.resolve(agentConfiguration.getToken(), agentConfiguration.getTokenFile());
    }

    public String getBuildSessionIdFromSysProperies()
    {
        return ArgumentFileReader.resolve(System.getProperty(SLProperties.BUILD_SESSION_ID), System.getProperty(SLProperties.BUILD_SESSION_ID_FILE));
    }

    public String resolveConfigBuildSessionId(SLAgentFlexConfiguration agentConfiguration)
    {
        return ArgumentFileReader.resolve(agentConfiguration.getBuildSessionId(), agentConfiguration.getBuildSessionIdFile());
    }

	/**
	 * Parses and validates the token. If it is invalid, the method logs the errors and returns
	 * false without changing any property. If it is valid, the token and customer id are always
	 * written. The server from the token is set only when no server property exists, so an
	 * explicit server takes precedence.
	 */
	public boolean applyTokenDataIfValid(String tokenValue)
	{
		TokenData tokenData = TokenParser.parseAndValidate(tokenValue);
		if(!tokenData.isValid())
        {
            CONSOLE_LOG.error("Invalid token: {}", tokenData.toStringErrors());
			return false;
		}
		
		System.setProperty(SLProperties.TOKEN, tokenValue);
		System.setProperty(SLProperties.CUSTOMER_ID, tokenData.getCustomerId());

		if(null == System.getProperty(SLProperties.SERVER))
		{
			System.setProperty(SLProperties.SERVER, tokenData.getServer());
		}
		
		return true;
	}

	/**
	 * Gives subclasses the console logger's prefix for tagging their messages.
	 */
	protected String getConsoleTag()
	{
	    return CONSOLE_LOG.getPrefix();
	}

}
