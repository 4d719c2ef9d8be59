/*
 * Checks that the agent's identifying properties form a usable combination and records a readable
 * message for each violation in a ConfigValidResult. Callers read the validity flag and the error
 * list from the returned result.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

public class BasicConfigurationVerifier 
{
	public static ConfigValidResult validate(String tokenValue, String tokenFileValue, String customerId, String server,
			String appNameValue, String buildSessionIdValue, String buildSessionIdFileValue)
	{
	    ConfigValidResult result = new ConfigValidResult();
	    
	    // customerId and server are required only when neither a token nor a token file is given.
	    if(StringUtils.isNullOrEmpty(tokenValue) && StringUtils.isNullOrEmpty(tokenFileValue))
		{
			if(StringUtils.isNullOrEmpty(customerId))
			{
			    result.addError("The 'customerId' property is missing. Please provide a valid customer ID. If you don't have one, please contact support@tracewise.example");
			}
	
			if(StringUtils.isNullOrEmpty(server))
			{
			    result.addError("The 'server' property is missing. Please provide a server URL.");
			}
		}
	
		// At least one of appName, buildSessionId or a buildSessionId file must be present.
		if(StringUtils.isNullOrEmpty(appNameValue) && StringUtils.isNullOrEmpty(buildSessionIdValue) && StringUtils.isNullOrEmpty(buildSessionIdFileValue))
		{
		    result.addError("The 'buildSessionId' and the 'appName' properties are missing. Please provide at least one of them.");
		}
				
		// The summary message is added last, so it follows the specific errors it refers to.
		if(!result.isValidConfiguration())
		{
		    result.addError("Please fix the above error(s). Tracewise is disabled.");
		}
		
		return result;
	}

	@Data
    public static class ConfigValidResult
	{
	    boolean validConfiguration = true;
	    List<String> validationErrors = new ArrayList<String>();
	    
        /**
         * Any added error sets validConfiguration to false, and nothing sets it back to true.
         */
        void addError(String error)
	    {
	        validationErrors.add(error);
	        validConfiguration = false;
	    }
	}
}
