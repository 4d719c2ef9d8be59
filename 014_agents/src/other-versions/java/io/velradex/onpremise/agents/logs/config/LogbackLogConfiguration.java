/*
 * Holds the agent's logging settings. Each value comes from an explicit setter if one was called,
 * otherwise from a system property, otherwise from a built-in default. The autoConfigure methods
 * reconcile the outputs with the level: when timer sending, console output or file output is on,
 * an OFF level is raised to INFO, and when none is on, the level is set to OFF. The result is then
 * pushed to the console level in LogFactory. Setting console or file output re-runs that
 * reconciliation, so calling those setters can change the level.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Setter;

public class LogbackLogConfiguration extends LogConfiguration {
    public static final String DEFAULT_LOGS_FOLDER = "logs";

    public static final int DEFAULT_FILES_COUNT = 10;

    public static final int DEFAULT_FILES_SIZE_MB = 10;

    public static final int DEFAULT_SEND_INTERVAL_MINS = 5;

    public static final int DEFAULT_SEND_MAX_SIZE_MB = 10;

    /**
     * Null means not set here, so the matching getter falls back to its system property; the other
     * nullable fields below follow the same rule.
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

    /**
     * Written only through setSendIntervalMins, which fills sendIntervalSecs at the same time.
     */
    private Integer sendIntervalMins = null;

    @Setter
    private Integer sendIntervalSecs = null;

    @Setter
    private Integer sendMaxSizeMB = null;

    /**
     * total of secs in 1 min (for convert mins to secs)
     */
    private static int SECS_60 = 60;

    /**
     * override timer settings based on rules
     */
    public void autoConfigureSendLogsByTimer() {
        // default setting only if not configured via property
        if (getSendIntervalMins() == 0) {
            // Five minutes becomes 300 seconds through setSendIntervalMins, which turns timer
            // sending on before autoConfigure runs and so keeps the level above OFF.
            setSendIntervalMins(DEFAULT_SEND_INTERVAL_MINS);
        }
        autoConfigure();
        // Timer sending replaces shutdown sending; this explicit false also hides any
        // sl.log.sendLogsOnShutdown property.
        setSendLogsOnShutdown(false);
    }

    /**
     * override sendLogsOnShutdown settings based on rules
     */
    public void autoConfigureSendLogsOnShutdown() {
        // A positive interval, from the setter or the property, takes the timer path instead,
        // which ends with shutdown sending off.
        if (getSendIntervalMins() > 0) {
            autoConfigureSendLogsByTimer();
            return;
        }
        if (isSendLogsOnShutdown()) {
            // Turns file output on when logs are to be sent at shutdown; the setter also re-runs
            // autoConfigure, which raises an OFF level to INFO.
            setAppendToFile(true);
        }
    }

    public void autoConfigure() {
        // some output is active: make sure the level is not OFF
        if (this.isSendLogsOnTimer() || this.isAppendToConsole() || this.isAppendToFile()) {
            forceLevelNotOff();
        }
        // no output is active: turn logging off
        else if (!this.isSendLogsOnTimer() && !this.isAppendToConsole() && !this.isAppendToFile()) {
            setLogLevel(Level.OFF);
        }
        // Runs after both branches, so the console level matches the level just decided.
        LogFactory.setConsoleLogLevel(getLogLevel());
    }

    /**
     * Sets the console appender flag and re-applies the automatic level configuration.
     * @param value - true to activate console appender
     */
    public void setAppendToConsole(boolean value) {
        super.setAppendToConsole(value);
        autoConfigure();
        return;
    }

    public boolean isAppendToFile() {
        if (appendToFile != null) {
            return appendToFile;
        }
        // parseBoolean yields true only for "true" in any letter case; a missing property gives
        // false.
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

    public boolean isSendLogsOnTimer() {
        return getSendIntervalSecs() > 0;
    }

    public String getLogFileName() {
        // prefer the configured value, else the system property, else the default
        if (!StringUtils.isNullOrEmpty(logFileName)) {
            return logFileName;
        }
        return SystemPropertiesHelper.getStrProperty("sl.log.filename", "sl-java-agent");
    }

    public String getLogsFolder() {
        // prefer the configured value, else the system property, else the default
        if (!StringUtils.isNullOrEmpty(logsFolder)) {
            return logsFolder;
        }
        return SystemPropertiesHelper.getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
    }

    public int getFileCount() {
        if (fileCount != null) {
            return this.fileCount;
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
    }

    public int getLogLimitInMB() {
        if (logLimitInMB != null) {
            return this.logLimitInMB;
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
    }

    @Override
    public Level getLogLevel() {
        final Level initial = super.getLogLevel();
        // The property is read on every call but used only when the superclass holds no level.
        Level invLevel = levelPropertyValue();

        return (initial != null) ? initial : invLevel;
    }

    private Level levelPropertyValue() {
        String propValue = System.getProperty("sl.log.level");
        // No property means OFF, a recognized name maps to its level, and any unrecognized text
        // falls back to INFO.
        if (StringUtils.isNullOrEmpty(propValue)) return Level.OFF;
        if (Level.get(propValue) != null) return Level.get(propValue);
        return Level.INFO;
    }

    public void setSendIntervalMins(int value) {
        this.sendIntervalMins = value;
        // Stores the seconds too, so the seconds getter stops deriving them from the property; for
        // example, 5 minutes stores 300 seconds.
        this.sendIntervalSecs = value * SECS_60;
    }

    public int getSendIntervalMins() {
        if (sendIntervalMins != null) {
            return this.sendIntervalMins;
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.sendIntervalMin", 0);
    }

    public int getSendIntervalSecs() {
        if (sendIntervalSecs != null) {
            return this.sendIntervalSecs;
        }
        int intervalInMins = getSendIntervalMins();
        // A zero or negative minute count yields 0, which isSendLogsOnTimer reads as timer sending
        // off.
        return (intervalInMins > 0) ? (intervalInMins * SECS_60) : 0;
    }

    public int getSendMaxSizeMB() {
        if (sendMaxSizeMB != null) {
            return this.sendMaxSizeMB;
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
    }

    @Override
    public String toString() {
        // Every value goes through its getter, so the string shows the effective settings,
        // including property fallbacks and defaults.
        return String.format("(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
                this.isAppendToConsole(),
                this.isAppendToFile(),
                this.getSendIntervalMins(),
                this.isSendLogsOnShutdown(),
                this.getLogFileName(),
                this.getLogsFolder(),
                this.getFileCount(),
                this.getLogLimitInMB(),
                this.getLogLevel().getName(),
                this.getSendMaxSizeMB()
        );
    }

    private void forceLevelNotOff() {
        Level current = getLogLevel();
        // OFF is raised to INFO; any other level is kept.
        if ((current == null) || (Level.OFF == current)) {
            setLogLevel(Level.INFO);
        }
    }

}
