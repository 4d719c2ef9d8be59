/*
 * Checks the agent's start-up settings and gathers every problem into one ConfigValidResult
 * instead of failing on the first one. Each missing-value rule adds its own message, and any
 * message flips the result to invalid. A closing summary message is appended only when at least
 * one error was found. For example, with token null, tokenFile "", customerId null, server "x" and
 * appName "a", the result holds two messages: the customerId error and then the summary.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

public class BasicConfigurationVerifier {
	
	public static ConfigValidResult validate(
			String token,
			String tokenFile,
			String customerId, 
			String server, 
			String appName,
			String buildSessionId,
			String buildSessionIdFile) {
		
		ConfigValidResult result = new ConfigValidResult();
		
		// If 'token' or 'tokenFile' are given, the customerId and server are not mandatory.
		// Else, customerId and server are mandatory
		if (StringUtils.isNullOrEmpty(token) && StringUtils.isNullOrEmpty(tokenFile)) {
			if (StringUtils.isNullOrEmpty(customerId)) {
				result.addError("The 'customerId' property is missing. Please provide a valid customer ID. If you don't have one, please contact support@vendor.example");
			}

			if (StringUtils.isNullOrEmpty(server)) {
				result.addError("The 'server' property is missing. Please provide a server URL.");
			}			
		}

		// One of the three is enough; for example, only buildSessionIdFile set passes this check.
		if (StringUtils.isNullOrEmpty(appName) && StringUtils.isNullOrEmpty(buildSessionId) && StringUtils.isNullOrEmpty(buildSessionIdFile)) {
			result.addError("The 'buildSessionId' and the 'appName' properties are missing. Please provide at least one of them.");
		}
		
		// Checked after all specific rules so the summary always comes last in the list.
		if (!result.isValidConfiguration()) {
			result.addError("Please fix the above error(s). Velradex is disabled.");
		}
		
		return result;
	}
	
	@Data
	public static class ConfigValidResult {
		boolean validConfiguration = true;
		List<String> validationErrors = new ArrayList<>();

		void addError(String error) {
			validationErrors.add(error);
			validConfiguration = false;
		}
	}
}
