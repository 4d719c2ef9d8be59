/*
 * Resolves a single value, such as a token, by preferring a direct argument string and falling
 * back to reading a file whose path is given in a second argument. resolve chooses the source and
 * tryGetValueFromFile reads it. Every failure is reported through logError to both the application
 * log and the console, and then null is returned.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;

/**
 * 
 * Reads argument potentially provided as a direct CLI argument or using file.
 */
public final class ArgumentFileReader {
	
	private static final Logger LOG = LogFactory.getLogger(ArgumentFileReader.class);
	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	
	
	/**
	 * Example: ("abc", "/x") returns "abc" without touching the file, (null, "/x") returns the
	 * content of /x, and (null, null) logs an error and returns null.
	 */
	public static String resolve(String tokenArgument, String tokenFileArgument) {
		if(!StringUtils.isNullOrEmpty(tokenArgument)) {
			return tokenArgument;
		}
		if(!StringUtils.isNullOrEmpty(tokenFileArgument)) {
			return tryGetValueFromFile(tokenFileArgument);
		}
		
		logError("Both 'token' and 'tokenFile' arguments are empty");
		return null;
	}
	
	private static String tryGetValueFromFile(String argumentFile) {
		try {
			if(Files.exists(Paths.get(argumentFile))) {
				String tokenFromFile = TextFileUtils.getContent(argumentFile);
				// An empty file is logged, but its content is still returned, so a caller can
				// receive an empty string rather than null.
				if(StringUtils.isNullOrEmpty(tokenFromFile)) {
					logError("Content of the token file is empty. File: " + argumentFile);
				}
				return tokenFromFile;
			}
			else {
				logError("The provided file '" + argumentFile + "' does not exists.");
			}
		} catch(Exception e) {
			logError("Failed to get content of file '" + argumentFile + "'. Error: " + e.getMessage());
		}
		
		return null;
	}
	
	private static void logError(String msg) {
		LOG.error(msg);
		CONSOLE_LOG.error(msg);
	}
	
	private ArgumentFileReader() { }
}
