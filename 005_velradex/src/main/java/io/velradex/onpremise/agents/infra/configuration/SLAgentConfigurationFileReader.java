/*
 * Loads an agent configuration of a caller-chosen SLAgentConfiguration subtype from a JSON file.
 * The sl.config.file system property, when non-empty, replaces the passed file name, and an empty
 * resulting name returns null at once. A missing file is logged at debug level and yields null. A
 * null parse result or any exception is logged as an error to both the log and the console. An
 * optional handler receives the exception instead of the error log.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class SLAgentConfigurationFileReader {

	private static Logger LOG = LogFactory.getLogger(SLAgentConfigurationFileReader.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	
	private static final String FILE_NOT_FOUND_FMT = "Configuration file '%s' not exists in working directory '%s'";
	private static final String CONFIG_READ_FAILED_FMT = "Failed to read configuration from file '%s' in working directory '%s'";
	
    /**
     * Callback that receives the failure message and exception in place of the error-log entry;
     * console output still happens either way.
     */
    public interface ExceptionToCockpitHandler {
        void execute(String message, Exception exception);
    }

	public static <T extends SLAgentConfiguration> T loadConfigurationFromFile(String configFileName, Class<T> configurationClass, ExceptionToCockpitHandler exceptionToCockpitHandler) {

		// The property wins over the argument, so a caller's file name is ignored whenever
		// sl.config.file is set.
		configFileName = tryUseConfigFileSysProperty(configFileName);
		
		if (StringUtils.isNullOrEmpty(configFileName)) {
			LOG.info("No configuration file was provided; configuration will be resolved from system properties");
			return null;
		}

		LOG.debug("Try load configuration from '{}', working directory: '{}' ...", configFileName, DefaultDirs.WORKING_DIR);
		
		T configuration = null;
		try {
			// A relative name is resolved by File against the JVM's current directory; messages
			// report DefaultDirs.WORKING_DIR alongside it.
			File configFile = new File(configFileName);
			if (!configFile.exists()) {
				LOG.debug(String.format(FILE_NOT_FOUND_FMT, configFile, DefaultDirs.WORKING_DIR));
				
			} else {
				configuration = JsonObjectMapper.toObject(configFile, configurationClass);
				
				if (configuration != null) {
					LOG.debug("Configuration loaded from file: {}", configuration);
				}
				else {
					logError(String.format(CONFIG_READ_FAILED_FMT, configFileName, DefaultDirs.WORKING_DIR));
				}
			}
		   	
 	    } catch (Exception e) {
        	// Exceptions from file access or the mapper end here, so callers get null rather than
        	// a thrown exception from this block.
        	logError(String.format(CONFIG_READ_FAILED_FMT, configFileName, DefaultDirs.WORKING_DIR), e, exceptionToCockpitHandler);
        }
		
		return configuration;
	}

    /**
     * Same load without a handler, so any exception goes to the error log.
     */
    public static <T extends SLAgentConfiguration> T loadConfigurationFromFile(String configFileName, Class<T> configurationClass) {
        return loadConfigurationFromFile(configFileName, configurationClass, null);
    }
	
	protected static String tryUseConfigFileSysProperty(String configFileName) {
		String propertValue = System.getProperty("sl.config.file");
		if (StringUtils.isNotEmpty(propertValue)) {
			return propertValue;
		}
		return configFileName;
	}

	/**
	 * Used when the mapper returns null; with no exception to pass on, no handler is involved.
	 */
	private static void logError(String error) {
		LOG.error(error);
		CONSOLE_LOG.info(error);
	}

    private static void logError(String error, Exception e, ExceptionToCockpitHandler exceptionHandler) {
        if (exceptionHandler != null) {
            exceptionHandler.execute(error, e);
        } else {
            LOG.error(error, e);
        }
        CONSOLE_LOG.info(error, e);
    }
}
