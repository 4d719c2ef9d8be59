/*
 * Resolves the agent's logging settings, where each getter returns an explicitly set field first,
 * then a system property, then a built-in default. The autoConfigure methods couple settings:
 * enabling console, file or timed sending lifts the level out of "off" to "info", and with none of
 * them the level is forced to "off". Timed sending is on exactly when getSendIntervalSecs is
 * positive, and switching to timer mode turns sendLogsOnShutdown off.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class LogConfiguration  {
	
	// defaults
	public static final  String DEFAULT_LOGS_FOLDER = "logs";
	public static final  int DEFAULT_FILES_COUNT = 10;
	public static final  int DEFAULT_FILES_SIZE_MB = 10;
	public static final  int DEFAULT_SEND_INTERVAL_MINS = 5;
	public static final  int DEFAULT_SEND_MAX_SIZE_MB = 10;
	private static int SECS_60 = 60;
	
	// properties
	private Boolean appendToConsole = null;
	private Boolean appendToFile = null;
	private Boolean sendLogsOnShutdown = null;
	private String logFileName = null;
	private String logsFolder = null;
	private Integer fileCount = null;
	private Integer logLimitInMB = null;
    private String logLevel = null;
    private Integer sendIntervalMins = null;
    private Integer sendIntervalSecs = null;
    private Integer sendMaxSizeMB = null;
	
	/**
	 * With no interval configured, falls back to 5 minutes, which setSendIntervalMins turns into
	 * 300 seconds so isSendLogsOnTimer is already true when autoConfigure runs.
	 */
	public void autoConfigureSendLogsByTimer() {
		if (this.getSendIntervalMins() == 0) {
			this.setSendIntervalMins(DEFAULT_SEND_INTERVAL_MINS);
		}
		autoConfigure();
		this.setSendLogsOnShutdown(false);
	}
	
	/**
	 * A positive interval wins over shutdown sending; otherwise a true shutdown flag turns on file
	 * output, whose setter in turn lifts the level out of "off".
	 */
	public void autoConfigureSendLogsOnShutdown() {
		if (getSendIntervalMins() > 0) {
			autoConfigureSendLogsByTimer();
		} else {
			if (isSendLogsOnShutdown()) {
				setAppendToFile(true);
			}
		}
	}
	
	/**
	 * The else-if tests the exact negation of the first condition, so one branch always runs.
	 */
	public void autoConfigure() {
		if (isSendLogsOnTimer() || isAppendToConsole() || isAppendToFile()) {
			forceLevelNotOff();
		} else if (!isSendLogsOnTimer() && !isAppendToConsole()&& !isAppendToFile()) {
			setLogLevel("off");
		}
	}
	
	protected void forceLevelNotOff() {
		String logLevel = this.getLogLevel();
		if ("off".equalsIgnoreCase(logLevel)) {
			setLogLevel("info");
		}
	}

	/**
	 * Boolean.parseBoolean yields false for a missing property or any text other than true,
	 * ignoring case.
	 */
	public boolean isAppendToConsole() {
		 if (this.appendToConsole != null ) {
			 return this.appendToConsole;
		 }
		
		return Boolean.parseBoolean(System.getProperty("sl.log.toConsole"));
	}

	/**
	 * Setting an output channel re-runs autoConfigure, so the log level may change as a side
	 * effect.
	 */
	public void setAppendToConsole(boolean value) {
		this.appendToConsole = value;
		autoConfigure();
	}

	public boolean isAppendToFile() {
		if (this.appendToFile != null ) {
			 return this.appendToFile;
		 }
		
		return Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
	}

	public void setAppendToFile(boolean value) {
		this.appendToFile = value;
		autoConfigure();
	}

	public Boolean isSendLogsOnShutdown() {
		if (this.sendLogsOnShutdown != null ) {
			 return this.sendLogsOnShutdown;
		 }
		
		return Boolean.parseBoolean(System.getProperty("sl.log.sendLogsOnShutdown"));
	}

	/**
	 * Reads seconds, not minutes, so setSendIntervalSecs(30) enables the timer even while the
	 * minutes value is 0.
	 */
	public boolean isSendLogsOnTimer() {
		return this.getSendIntervalSecs() > 0;
	}
	
	public String getLogFileName() {
		if (!StringUtils.isNullOrEmpty(this.logFileName)) {
			return this.logFileName; 
		}
		
		return SystemPropertiesHelper.getStrProperty("sl.log.filename", "sl-java-agent");
	}

	public String getLogsFolder() {
		if (!StringUtils.isNullOrEmpty(this.logsFolder)) {
			return this.logsFolder; 
		}
		
		return SystemPropertiesHelper.getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
	}

	public int getFileCount() {
		if (this.fileCount != null) {
			return this.fileCount; 
		}
		
		return SystemPropertiesHelper.getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
	}

	public int getLogLimitInMB() {
		if (this.logLimitInMB != null) {
			return this.logLimitInMB; 
		}
		
		return SystemPropertiesHelper.getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
	}

	/**
	 * An unset or empty property means "off"; a known level name is lowercased, so "WARN" gives
	 * "warn", and any other text such as "verbose" gives "info".
	 */
	public String getLogLevel() {
		if (StringUtils.isNotEmpty(this.logLevel)) {
			return this.logLevel;
		}
		
		String propValue = System.getProperty("sl.log.level");
		
		if (StringUtils.isNullOrEmpty(propValue)) {
			return "off";
		}
		
		if ("trace".equalsIgnoreCase(propValue) 
				|| "debug".equalsIgnoreCase(propValue) 
				|| "info".equalsIgnoreCase(propValue) 
				|| "warn".equalsIgnoreCase(propValue) 
				|| "error".equalsIgnoreCase(propValue)
				|| "all".equalsIgnoreCase(propValue)
				|| "off".equalsIgnoreCase(propValue)) {
			return propValue.toLowerCase();
		}
		
		return "info";
		
	}
	
	/**
	 * Keeps both fields in step: 5 minutes stores 300 seconds.
	 */
	public void setSendIntervalMins(int value) {
		this.sendIntervalMins = value;
		this.sendIntervalSecs = value * SECS_60;
	}

	public int getSendIntervalMins() {
		if (this.sendIntervalMins != null) {
			return this.sendIntervalMins; 
		}
		
		return SystemPropertiesHelper.getIntProperty("sl.log.sendIntervalMin", 0);
	}

	/**
	 * Without an explicit seconds value, derives it from minutes; zero or negative minutes yield
	 * 0, which disables timed sending.
	 */
	public int getSendIntervalSecs() {
		if (this.sendIntervalSecs != null) {
			return this.sendIntervalSecs; 
		}
		
		int intervalInMins = getSendIntervalMins();
		if(intervalInMins > 0) {
			return intervalInMins * SECS_60;
		} 
	
		return 0;
	}
	
	public int getSendMaxSizeMB() {
		if (this.sendMaxSizeMB != null) {
			return this.sendMaxSizeMB; 
		}
		
		return SystemPropertiesHelper.getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
	}

	@Override
	public String toString() {
		 // The sendMaxEntries label carries the send max size in MB; sendIntervalSecs is not
		 // printed.
		 return String.format("(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
		         isAppendToConsole(), isAppendToFile(), getSendIntervalMins(), isSendLogsOnShutdown(), getLogFileName(), 
		         getLogsFolder(), getFileCount(), getLogLimitInMB(), getLogLevel(), getSendMaxSizeMB());
	}
	
	public void setSendLogsOnShutdown(Boolean onShutdown) {
		this.sendLogsOnShutdown = onShutdown;
	}
	
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
	
	public void setLogsFolder(String logsFolder) {
		this.logsFolder = logsFolder;
	}
	
	public void setFileCount(Integer fileCount) {
		this.fileCount = fileCount;
	}
	
	public void setLogLimitInMB(Integer logLimitInMB) {
		this.logLimitInMB = logLimitInMB;
	}
	
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	
	/**
	 * Unlike setSendIntervalMins, this leaves the minutes field unchanged and does not run
	 * autoConfigure.
	 */
	public void setSendIntervalSecs(Integer sendIntervalSecs) {
		this.sendIntervalSecs = sendIntervalSecs;
	}
	
	public void setSendMaxSizeMB(Integer sendMaxSizeMB) {
		this.sendMaxSizeMB = sendMaxSizeMB;
	}
}
