/*
 * Resolves logging settings by preferring a value set in code and otherwise reading an sl.log.*
 * system property or a default constant. The send interval is held in minutes and in seconds;
 * setSendIntervalMins writes both, and a positive seconds value is what switches on timed sending.
 * autoConfigure ties the outputs to the level: any active output (timer, console or file) lifts an
 * OFF or missing level to INFO, no output at all sets OFF, and the result is pushed to LogFactory
 * as the console level. The console and file setters rerun autoConfigure, so the level follows
 * each change.
 */
package io.velradex.onpremise.agents.logs.config;

import static io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper.getIntProperty;
import static io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper.getStrProperty;
import static io.velradex.onpremise.agents.infra.utils.StringUtils.isNullOrEmpty;
import static io.velradex.onpremise.agents.infra.utils.StringUtils.removeWrappingSingleQuotes;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Setter;

/**
 * 
 * This class contains default settings, like log name, folder and max file size
 *
 */
public class LogbackLogConfiguration extends LogConfiguration
{
	public final static String DEFAULT_LOGS_FOLDER = "logs"; 
	public final static int DEFAULT_FILES_COUNT = 10;
	public final static int DEFAULT_FILES_SIZE_MB = 10;
	public final static int DEFAULT_SEND_INTERVAL_MINS = 5;
	public final static int DEFAULT_SEND_MAX_SIZE_MB = 10;
	
	private static final int SECS_60 = 60; 
	
	/**
	 * Null means the value comes from the sl.log.toFile property on each read.
	 */
	private Boolean appendToFile = null;
	
	@Setter private Boolean sendLogsOnShutdown = null;
	@Setter private String logFileName = null;
	@Setter private String logsFolder = null;
	@Setter private Integer fileCount = null;
	@Setter private Integer logLimitInMB  = null;
	/**
	 * Written only through setSendIntervalMins, which also sets the seconds value.
	 */
	private Integer sendIntervalMins = null;
	@Setter private Integer sendIntervalSecs = null;
	@Setter private Integer sendMaxSizeMB  = null;
	
	public void autoConfigureSendLogsByTimer() 
	{
        // If send logs with timer is used, the default interval is 5 minutes
		if(getSendIntervalMins() == 0) {
			setSendIntervalMins(DEFAULT_SEND_INTERVAL_MINS);
		}
		autoConfigure();
        
        // Set sendLogsOnShutdown only after having called autoConfigure
        setSendLogsOnShutdown(false);
	}

	/**
	 * A positive interval takes precedence and switches to timed sending, which also turns
	 * shutdown sending off; otherwise shutdown sending only enables file output, and through
	 * setAppendToFile the level.
	 */
	public void autoConfigureSendLogsOnShutdown() 
	{
		// Log level and appendToFile are auto-configured here only if really needed 
        if (getSendIntervalMins() > 0) {
			autoConfigureSendLogsByTimer();
			return;
        }
        
		if(isSendLogsOnShutdown()) {
			// Internally enable appendToFile.
			setAppendToFile(true);
		}
	}
	
	public void autoConfigure() 
	{
		// The else-if tests the exact negation, so one branch always runs and the level is never
		// left untouched by the outputs.
		if(isSendLogsOnTimer() || isAppendToConsole() || isAppendToFile()) 
		{
			// Force not OFF log level
			forceLevelNotOff();
		} 
		else if (!isSendLogsOnTimer() && !isAppendToConsole() && !isAppendToFile()) {
        	setLogLevel(Level.OFF);
        }

		// Activate/deactivate logger
		LogFactory.setConsoleLogLevel(getLogLevel());
	}
	
	public void setAppendToConsole(boolean value) {
		super.setAppendToConsole(value);
		autoConfigure();
	}
	
	public boolean isAppendToFile() 
	{
		if (appendToFile != null) {
			return appendToFile;
		}
		// parseBoolean yields true only for "true" in any case; an absent property gives false.
		return Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
	}

	public void setAppendToFile(boolean value) {
		this.appendToFile = value;
		autoConfigure();
	}
	
	public Boolean isSendLogsOnShutdown() {
		if (sendLogsOnShutdown != null) {
			return sendLogsOnShutdown;
		}
		return Boolean.parseBoolean(System.getProperty("sl.log.sendLogsOnShutdown"));
	}

	public boolean isSendLogsOnTimer() 
	{
		// For example sl.log.sendIntervalMin=2 with nothing set in code gives 120 seconds, so this
		// returns true.
		return getSendIntervalSecs() > 0;
	}
	
	public String getLogFileName()
	{
		if(!isNullOrEmpty(logFileName)) {
			return logFileName;
		}
		String value = getStrProperty("sl.log.filename", "sl-java-agent");
		return removeWrappingSingleQuotes(value);
	}

	public String getLogsFolder()
	{
		if(!isNullOrEmpty(logsFolder)) {
			return logsFolder;
		}
		String value = getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
		return removeWrappingSingleQuotes(value); 
	}

	public int getFileCount()
	{
		if (fileCount != null) {
			return fileCount;
		}
		return getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
	}

	public int getLogLimitInMB()
	{
		if(logLimitInMB != null) {
			return logLimitInMB;
		}
		return getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
	}
	
	/**
	 * Return the log level forced from code, or the log level defined in system properties.
	 * The return value is never null
	 */
	@Override
	public Level getLogLevel() {
		// A level set in code wins; otherwise the property level, which is never null.
		Level forced = super.getLogLevel();
		Level propertyValue = levelPropertyValue();
		
		return forced != null ? forced : propertyValue;
	}

	private Level levelPropertyValue()
	{
		String propValue = System.getProperty("sl.log.level");
		// Unset or empty means OFF, and a name Level.get does not recognise falls back to INFO.
		if(isNullOrEmpty(propValue)) {
			return Level.OFF;
		}

		if(Level.get(propValue) != null) {
			return Level.get(propValue);
		}
		
		return Level.INFO;
	}
	
	public void setSendIntervalMins(int value) {
		this.sendIntervalMins = value;
		// For example 5 minutes stores 300 seconds.
		this.sendIntervalSecs = value * SECS_60;
	}
	
	public int getSendIntervalMins()
	{
		if(sendIntervalMins != null) {
			return sendIntervalMins;
		}
		return getIntProperty("sl.log.sendIntervalMin", 0);
	}

	public int getSendIntervalSecs() 
	{
		// Seconds set directly override the minutes, so the two getters can disagree after
		// setSendIntervalSecs.
		if(sendIntervalSecs != null) {
			return sendIntervalSecs;
		}

		int intervalInMins = getSendIntervalMins();
		if(intervalInMins > 0) {
			return intervalInMins * SECS_60;
		}
		return 0;
	}

	public int getSendMaxSizeMB()
	{
		if(sendMaxSizeMB != null) {
			return sendMaxSizeMB;
		}

		return getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
	}

	@Override
	public String toString() {
		return String.format("(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
		isAppendToConsole(),
		isAppendToFile(),
		getSendIntervalMins(),
		isSendLogsOnShutdown(),
		getLogFileName(),
		getLogsFolder(),
		getFileCount(),
		getLogLimitInMB(),
		getLogLevel().getName(),
		getSendMaxSizeMB());		
	}

	protected void forceLevelNotOff()
	{
        // Do not allow OFF level when some other log-parameter has been defined
		Level current = getLogLevel();
        if(current == null || Level.OFF == current ) {
        	setLogLevel(Level.INFO);
        }
	}
	
	public void setLogLevel(String logLevel) {
		setLogLevel(Level.get(logLevel));
	}
}
