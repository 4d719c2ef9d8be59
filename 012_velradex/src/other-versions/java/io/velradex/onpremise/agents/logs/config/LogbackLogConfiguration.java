/*
 * Logback logging settings in which every field starts null and, while null, its getter falls back
 * to an sl.log.* system property or a default constant. setAppendToConsole and setAppendToFile
 * rerun autoConfigure. autoConfigure keeps the log level at least INFO when timer sending, console
 * or file output is active, sets it OFF when none is, and pushes the result to LogFactory's
 * console level. The two autoConfigureSendLogs methods use the interval in minutes to choose
 * between sending logs on a timer and on shutdown.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Setter;

/**
 * Configuration of the logback logging mechanism, falling back to system properties for unset values
 */
public class LogbackLogConfiguration extends LogConfiguration{

    public static final String DEFAULT_LOGS_FOLDER = "logs";
    public static final int DEFAULT_FILES_COUNT = 10;
    public static final int DEFAULT_FILES_SIZE_MB = 10;
    /**
     * Zero disables timer sending, since isSendLogsOnTimer requires a positive interval.
     */
    public static final int DEFAULT_SEND_INTERVAL_MINS = 0;
    public static final int DEFAULT_SEND_MAX_SIZE_MB = 10;

    private static final int SECS_60 = 60;

    /**
     * A null field means unset, so its getter reads the system property instead.
     */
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
    private Integer sendIntervalMins = null;
    @Setter
    private Integer sendIntervalSecs = null;
    @Setter
    private Integer sendMaxSizeMB = null;

    /**
     * An interval of 0 is pinned explicitly, which also fixes the seconds at 0 and turns timer
     * sending off; a positive interval coming from the property is left unset and keeps being read
     * from it. Shutdown sending is switched off in both cases.
     */
    public void autoConfigureSendLogsByTimer() {
        if (getSendIntervalMins() == 0) {
            setSendIntervalMins(0);
        }

        autoConfigure();
        setSendLogsOnShutdown(false);
    }

    /**
     * A positive interval wins and turns shutdown sending off; otherwise a shutdown request forces
     * file output on, whose setter reruns autoConfigure.
     */
    public void autoConfigureSendLogsOnShutdown() {
        if (getSendIntervalMins() > 0) {
            autoConfigureSendLogsByTimer();
        } else {
            if (isSendLogsOnShutdown()) {
                //make it always on
                setAppendToFile(true);
            }
        }
    }

    public void autoConfigure() {
        if (isSendLogsOnTimer() || isAppendToConsole() || isAppendToFile()) {
            forceLevelNotOff();
        } else if (!isSendLogsOnTimer() && !isAppendToConsole() && !isAppendToFile()) {
            setLogLevel(Level.OFF);
        }

        LogFactory.setConsoleLogLevel(getLogLevel());
    }

    public void setAppendToConsole(boolean value) {
        super.setAppendToConsole(value);
        autoConfigure();
    }

    public boolean isAppendToFile() {
        if (this.appendToFile != null) {
            return this.appendToFile;
        }

        return Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
    }

    public void setAppendToFile(boolean value) {
        appendToFile = value;
        autoConfigure();
    }

    public Boolean isSendLogsOnShutdown() {
        if (sendLogsOnShutdown != null) {
            return sendLogsOnShutdown;
        }

        return Boolean.parseBoolean(System.getProperty("sl.log.sendLogsOnShutdown"));
    }

    public boolean isSendLogsOnTimer() {
        // Two minutes from the property gives 120 seconds, so the timer is on.
        return getSendIntervalSecs() > 0;
    }

    public String getLogFileName() {
        if (!StringUtils.isNullOrEmpty(logFileName)) {
            return logFileName;
        }

        String value = SystemPropertiesHelper.getStrProperty("sl.log.filename", "sl-java-agent");
        return StringUtils.removeWrappingSingleQuotes(value);
    }

    public String getLogsFolder() {
        if (!StringUtils.isNullOrEmpty(logsFolder)) {
            return logsFolder;
        }

        String value = SystemPropertiesHelper.getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
        return StringUtils.removeWrappingSingleQuotes(value);
    }

    public int getFileCount() {
        if (fileCount != null) {
            return fileCount;
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
    }

    public int getLogLimitInMB() {
        if (logLimitInMB != null) {
            return logLimitInMB;
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
    }

    @Override
    public Level getLogLevel() {
        Level forcedValue = super.getLogLevel();
        // The property is read even when an explicit level set on the superclass takes precedence.
        Level propertyValue = levelPropertyValue();
        return forcedValue != null ? forcedValue : propertyValue;
    }

    /**
     * A missing or empty property gives OFF, a name that Level.get recognises gives that level,
     * and any other text gives INFO.
     */
    private Level levelPropertyValue() {
        String propValue = System.getProperty("sl.log.level");

        if (StringUtils.isNullOrEmpty(propValue)) {
            return Level.OFF;
        }

        if (Level.get(propValue) != null) {
            return Level.get(propValue);
        }

        return Level.INFO;
    }

    public void setSendIntervalMins(int value) {
        this.sendIntervalMins = value;
        // Keeps the seconds in step: 3 minutes gives 180. setSendIntervalSecs does not update the
        // minutes.
        this.sendIntervalSecs = sendIntervalMins * SECS_60;
    }

    public int getSendIntervalMins() {
        if (sendIntervalMins != null) {
            return sendIntervalMins;
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.sendIntervalMin", DEFAULT_SEND_INTERVAL_MINS);
    }

    public int getSendIntervalSecs() {
        // An explicit seconds value wins even if it disagrees with the minutes.
        if (sendIntervalSecs != null) {
            return sendIntervalSecs;
        }

        int intervalInMins = getSendIntervalMins();
        // Zero or negative minutes yield 0, e.g. -1 gives 0 rather than -60.
        return intervalInMins > 0 ? intervalInMins * SECS_60 : 0;
    }

    public int getSendMaxSizeMB() {
        if (sendMaxSizeMB != null) {
            return sendMaxSizeMB;
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
    }

    @Override
    public String toString() {
        return String.format("(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
                isAppendToConsole(), isAppendToFile(), getSendIntervalMins(), isSendLogsOnShutdown(), getLogFileName(), getLogsFolder(),
                getFileCount(), getLogLimitInMB(), getLogLevel().getName(), getSendMaxSizeMB());
    }

    private void forceLevelNotOff() {
        Level current = getLogLevel();
        // Any level other than OFF, such as DEBUG, is kept.
        if (current == null || Level.OFF == current) {
            setLogLevel(Level.INFO);
        }
    }

    public void setLogLevel(String logLevel) {
        setLogLevel(Level.get(logLevel));
    }
}
