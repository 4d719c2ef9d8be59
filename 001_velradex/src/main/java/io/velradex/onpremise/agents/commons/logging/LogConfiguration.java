package io.velradex.onpremise.agents.commons.logging;

import io.velradex.dependencies.ch.qos.logback.classic.Level;

/**
 * The older agent's log settings, one instance for the process. Each value starts from its sl.log.*
 * system property (sl.log.enabled, sl.log.level, sl.log.toConsole, sl.log.toFile, sl.log.folder,
 * sl.log.filename); the setters override it (ConfigurationManager turns file logging on when logs
 * are sent to the server).
 */
public class LogConfiguration {
    /**
     * Created when the class loads, so each field reads its system property once. Properties set
     * later are not seen.
     */
    private static final LogConfiguration instance = new LogConfiguration();

    /**
     * parseBoolean counts anything but "true" (in any case) as false. An unset sl.log.enabled
     * means enabled.
     */
    private boolean enabled = Boolean.parseBoolean(System.getProperty("sl.log.enabled", "true"));
    /**
     * An unset property leaves console and file output off.
     */
    private boolean appendToConsole = Boolean.parseBoolean(System.getProperty("sl.log.toConsole"));
    private boolean appendToFile = Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
    // Without a level: INFO where the log goes somewhere, OFF otherwise.
    private Level logLevel = Level.toLevel(System.getProperty("sl.log.level"), appendToConsole || appendToFile ? Level.INFO : Level.OFF);
    /**
     * A relative folder such as "logs" resolves against the working directory.
     */
    private String logsFolder = System.getProperty("sl.log.folder", "logs");
    private String logFileName = System.getProperty("sl.log.filename", "sl-java-agent-core.log");

    public static LogConfiguration getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Level getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        // A null or unknown level name keeps the current level instead of resetting it.
        this.logLevel = Level.toLevel(logLevel, this.logLevel);
    }

    public boolean isAppendToConsole() {
        return appendToConsole;
    }

    /**
     * This does not change the level. If neither output was on at start-up, the level stays OFF
     * and nothing is written until setLogLevel.
     */
    public void setAppendToConsole(boolean appendToConsole) {
        this.appendToConsole = appendToConsole;
    }

    public boolean isAppendToFile() {
        return appendToFile;
    }

    /**
     * This does not change the level. If neither output was on at start-up, the level stays OFF
     * and nothing is written until setLogLevel.
     */
    public void setAppendToFile(boolean appendToFile) {
        this.appendToFile = appendToFile;
    }

    public String getLogsFolder() {
        return logsFolder;
    }

    public void setLogsFolder(String logsFolder) {
        this.logsFolder = logsFolder;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    @Override
    public String toString() {
        return "enabled=" + enabled + ", logLevel=" + logLevel + ", appendToConsole=" + appendToConsole
                + ", appendToFile=" + appendToFile + ", logsFolder=" + logsFolder + ", logFileName=" + logFileName;
    }
}
