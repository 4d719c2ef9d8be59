/*
 * Holds the agent's logging settings. Each getter returns an explicitly set value when one exists
 * and otherwise falls back to a JVM system property, then to a default. The autoConfigure methods
 * reconcile the outputs with the log level: with no output active the level becomes OFF, and with
 * any output active it cannot stay OFF. The resolved level is then pushed to LogFactory's console
 * level. The console and file setters rerun this reconciliation, so each change takes effect at
 * once.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Setter;

public class LogConfiguration {

	public static final String DEFAULT_LOGS_FOLDER = "logs";
	public static final int DEFAULT_FILES_COUNT = 10;
	public static final int DEFAULT_FILES_SIZE_MB = 10;

	public static final int DEFAULT_SEND_INTERVAL_MINS = 5;
	public static final int DEFAULT_SEND_MAX_SIZE_MB = 10;

	/**
	 * Multiplier used to turn the minute interval into seconds.
	 */
	private static int SECS_60 = 60;

	private Boolean appendToConsole = null;
	private Boolean appendToFile = null;
	@Setter
	private Boolean sendLogsOnShutdown = null;

	@Setter
	private String logFileName = null;
	@Setter
	private String logsFolder = null;
	@Setter
	private Integer fileCount = null;
	@Setter
	private Integer logLimitInMB = null;
	@Setter
	private Level logLevel = null;
	/**
	 * Has no Lombok setter, so setSendIntervalMins is the only way to set it, and that method
	 * keeps sendIntervalSecs in step.
	 */
	private Integer sendIntervalMins = null;
	@Setter
	private Integer sendIntervalSecs = null;
	@Setter
	private Integer sendMaxSizeMB = null;

	/**
	 * Only an interval of exactly 0 is replaced. With no property set, 0 becomes 5 minutes (300
	 * seconds), which makes isSendLogsOnTimer true, so autoConfigure keeps the level from being
	 * OFF. Timer sending then turns shutdown sending off.
	 */
	public void autoConfigureSendLogsByTimer() {
		// appendToFile() or Level.OFF are ignored for this feature
		if (getSendIntervalMins() == 0) {
			setSendIntervalMins(DEFAULT_SEND_INTERVAL_MINS);
		}
		autoConfigure();
		setSendLogsOnShutdown(false);
	}

	/**
	 * Any positive interval hands off to timer mode. Otherwise, when shutdown sending is enabled,
	 * file output is switched on, and that setter reruns autoConfigure.
	 */
	public void autoConfigureSendLogsOnShutdown() {
		if (getSendIntervalMins() > 0) {
			// if we activate "send by timer" -> just run autoConfigureSendLogsByTimer()
			autoConfigureSendLogsByTimer();
			return;
		}
		
		if (isSendLogsOnShutdown()) {
			setAppendToFile(true);
		}
	}

	public void autoConfigure() {
		// send-by-timer, append-to-console and append-to-file are OFF
		if (!isSendLogsOnTimer() && !isAppendToConsole() && !isAppendToFile()) {
			// nothing is logged anywhere - set level to OFF
			if (!isSendLogsOnTimer() && !isAppendToConsole() && !isAppendToFile()) {
				setLogLevel(Level.OFF);
			}
		} else {
			// some output is active - level can't be OFF
			forceLevelNotOff();
		}
		// Runs on every path, so the console level also follows a level that was only derived from
		// the system property.
		LogFactory.setConsoleLogLevel(getLogLevel());
	}

	protected void forceLevelNotOff() {
		// force it NOT OFF (for example INFO)
		if (Level.OFF == getLogLevel()) {
			setLogLevel(Level.INFO);
		}
	}

	public boolean isAppendToConsole() {
		if (appendToConsole != null)
			return appendToConsole;

		// parseBoolean gives false for a missing property or any text other than "true" in any
		// case.
		return Boolean.parseBoolean(System.getProperty("sl.log.toConsole"));
	}

	public void setAppendToConsole(boolean value) {
		appendToConsole = value;
		autoConfigure();
	}

	public boolean isAppendToFile() {
		if (appendToFile != null)
			return appendToFile;

		return Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
	}

	public void setAppendToFile(boolean value) {
		appendToFile = value;
		autoConfigure();
	}

	public Boolean isSendLogsOnShutdown() {
		if (sendLogsOnShutdown != null)
			return sendLogsOnShutdown;

		return Boolean.parseBoolean(System.getProperty("sl.log.sendLogsOnShutdown"));
	}

	public boolean isSendLogsOnTimer() {
		// Reads seconds rather than minutes, so an explicit setSendIntervalSecs can enable the
		// timer on its own.
		return getSendIntervalSecs() > 0;
	}

	public String getLogFileName() {
		// An explicitly set empty string falls back to the property, just as null does.
		if (!StringUtils.isNullOrEmpty(logFileName))
			return logFileName;

		return SystemPropertiesHelper.getStrProperty("sl.log.filename", "sl-java-agent");
	}

	public String getLogsFolder() {
		if (!StringUtils.isNullOrEmpty(logsFolder))
			return logsFolder;

		return SystemPropertiesHelper.getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
	}

	public int getFileCount() {
		if (fileCount != null)
			return fileCount;

		return SystemPropertiesHelper.getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
	}

	public int getLogLimitInMB() {
		if (logLimitInMB != null)
			return logLimitInMB;

		return SystemPropertiesHelper.getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
	}

	public Level getLogLevel() {
		if (logLevel != null)
			return logLevel;

		// if user doesn't set log-level - we assume he doesn't need logs
		String propValue = System.getProperty("sl.log.level");
		// No property or an empty one means OFF. A name that Level.get does not recognize yields
		// INFO instead.
		if (StringUtils.isNullOrEmpty(propValue))
			return Level.OFF;

		if (Level.get(propValue) != null)
			return Level.get(propValue);

		return Level.INFO;
	}

	public void setSendIntervalMins(int value) {
		sendIntervalMins = value;
		// Both fields are stored, so 5 minutes also fixes the seconds at 300.
		sendIntervalSecs = value * SECS_60;
	}

	public int getSendIntervalMins() {
		if (sendIntervalMins != null)
			return sendIntervalMins;
		return SystemPropertiesHelper.getIntProperty("sl.log.sendIntervalMin", 0);
	}
	
	public int getSendIntervalSecs() {
		if (sendIntervalSecs != null)
			return sendIntervalSecs;
		int intervalInMins = getSendIntervalMins();
		// A zero or negative minute value disables the timer by returning 0.
		if (intervalInMins > 0)
			return intervalInMins * SECS_60;

		return 0;
	}

	public int getSendMaxSizeMB() {
		if (sendMaxSizeMB != null)
			return sendMaxSizeMB;

		return SystemPropertiesHelper.getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
	}

	@Override
	public String toString() {
		// Calls the getters rather than reading the fields, so the text shows effective values,
		// including property fallbacks.
		return String.format(
				"(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, "
						+ "logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
				isAppendToConsole(), isAppendToFile(), getSendIntervalMins(), isSendLogsOnShutdown(), getLogFileName(),
				getLogsFolder(), getFileCount(), getLogLimitInMB(), getLogLevel().getName(), getSendMaxSizeMB());
	}

}
