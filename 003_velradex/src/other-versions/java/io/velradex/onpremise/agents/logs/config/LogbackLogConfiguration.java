/*
 * Holds the agent's logging settings. Each setting is a nullable field, and when the field is
 * unset the getter reads a system property and then falls back to a default. autoConfigure links
 * the settings: with no output at all (no timer sending, console or file) it sets the level to
 * OFF; otherwise it raises the level to at least INFO; then it pushes the resulting level to
 * LogFactory's console level. The setters for console and file appending rerun autoConfigure, so
 * the level follows those switches.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Objects;

import lombok.Setter;

public class LogbackLogConfiguration extends LogConfiguration{

    public static final String DEFAULT_LOGS_FOLDER = "logs";
    public static final int DEFAULT_FILES_COUNT = 10;
    public static final int DEFAULT_FILES_SIZE_MB = 10;
    public static final int DEFAULT_SEND_INTERVAL_MINS = 0;
    public static final int DEFAULT_SEND_MAX_SIZE_MB = 10;


    private static final int SECS_60 = 60;

    //
    // members
    @Setter
    private Boolean sendLogsOnShutdown = null;
    /**
     * Has no generated setter; setAppendToFile assigns it and then reruns autoConfigure.
     */
    private Boolean appendToFile = null;
    @Setter
    private String logFileName  = null;
    @Setter
    private String logsFolder  = null;
    @Setter
    private Integer fileCount  = null;
    @Setter
    private Integer logLimitInMB = null;
    @Setter
    private Integer sendIntervalSecs  = null;
    @Setter
    private Integer sendMaxSizeMB = null;
    /**
     * Only setSendIntervalMins assigns this, and it sets sendIntervalSecs in the same call so the
     * two stay in step.
     */
    private Integer sendIntervalMins = null;


    /**
     * Goes through setSendIntervalMins so that both the minutes and seconds fields become
     * explicit. It then re-derives the level and turns shutdown sending off.
     */
    public void autoConfigureSendLogsByTimer() {
        if(this.getSendIntervalMins() == 0){
            this.setSendIntervalMins(DEFAULT_SEND_INTERVAL_MINS);
        }
        this.autoConfigure();
        this.setSendLogsOnShutdown(false);
    }

    public void autoConfigureSendLogsOnShutdown() {
        // A positive interval, from the field or from sl.log.sendIntervalMin, takes the timer
        // route and skips shutdown handling. Otherwise, shutdown sending switches file appending
        // on, which also reruns autoConfigure.
        if(this.getSendIntervalMins() > 0){
           this.autoConfigureSendLogsByTimer();
           return;
        }
        if(isSendLogsOnShutdown()) {
            this.setAppendToFile(true);
        }
    }

    public void autoConfigure() {
        // Example: with no fields set and sl.log.sendIntervalMin=5, getSendIntervalSecs gives 300,
        // so timer sending counts as output and the level is kept at INFO or above.
        if(this.isSendLogsOnTimer() || this.isAppendToConsole() || this.isAppendToFile()){
            // we have information to show
            this.forceLevelNotOff();
        } else if(!this.isSendLogsOnTimer() && !this.isAppendToConsole() && !this.isAppendToFile()){
            this.setLogLevel(Level.OFF);
        }
        // The level passed here may come from the sl.log.level property when no level was set on
        // the object.
        LogFactory.setConsoleLogLevel(this.getLogLevel());
    }

    @Override
    public void setAppendToConsole(boolean value){
        super.setAppendToConsole(value);
        this.autoConfigure();
    }

    public boolean isAppendToFile(){
        if(Objects.nonNull(appendToFile)){
            return appendToFile.booleanValue();
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing property
        // means false.
        return Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
    }

    public void setAppendToFile(boolean value){
        this.appendToFile = value;
        this.autoConfigure();
    }

    public Boolean isSendLogsOnShutdown(){
        if(Objects.nonNull(sendLogsOnShutdown)){
            return sendLogsOnShutdown.booleanValue();
        }
        return Boolean.parseBoolean(System.getProperty("sl.log.sendLogsOnShutdown"));
    }

    public boolean isSendLogsOnTimer(){
        return this.getSendIntervalSecs() > 0;
    }

    public String getLogFileName(){
        // An empty string counts as unset, just like null.
        if(!StringUtils.isNullOrEmpty(logFileName)){
            return logFileName;
        }
        String value =  SystemPropertiesHelper.getStrProperty("sl.log.filename", "sl-java-agent");
        return StringUtils.removeWrappingSingleQuotes(value);
    }

    public String getLogsFolder(){
        if(!StringUtils.isNullOrEmpty(logsFolder)){
            return logsFolder;
        }
        String value = SystemPropertiesHelper.getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
        return StringUtils.removeWrappingSingleQuotes(value);
    }


    public int getFileCount(){
        if(Objects.nonNull(fileCount)){
            return fileCount.intValue();
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
    }


    public int getLogLimitInMB() {
        if (Objects.nonNull(logLimitInMB)) {
            return logLimitInMB.intValue();
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
    }

    /*
        A level set on the configuration wins; otherwise the level comes from the sl.log.level system property.
     */
    @Override
    public Level getLogLevel(){
        // Both values are computed on every call. Example: with no level set and sl.log.level
        // missing, the result is OFF.
        Level forced = super.getLogLevel();
        Level propertyValue = this.levelPropertyValue();
        return forced != null ? forced : propertyValue;
    }

    private Level levelPropertyValue() {
        String propValue = System.getProperty("sl.log.level");
        // A missing or empty property means logging is off.
        if(StringUtils.isNullOrEmpty(propValue)){
            return Level.OFF;
        }
        if(Level.get(propValue) != null){
            return Level.get(propValue);
        }
        return Level.INFO; // unknown level names fall back to INFO
    }

    public void setSendIntervalMins(int value) {
        this.sendIntervalMins = value;
        // Example: 5 minutes is stored as 300 seconds. Because this is int arithmetic, any value
        // above 35791394 overflows.
        this.sendIntervalSecs = value * SECS_60;
    }

    public int getSendIntervalMins() {
        if (Objects.nonNull(sendIntervalMins)) {
            return sendIntervalMins.intValue();
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.sendIntervalMin", DEFAULT_SEND_INTERVAL_MINS);
    }

    public int getSendIntervalSecs(){
        if(Objects.nonNull(sendIntervalSecs)){
            return sendIntervalSecs.intValue();
        }
        // Only used when no explicit seconds value exists. A zero or negative minute value, e.g.
        // -3, gives 0, which means no timer sending.
        int intervalInMins = this.getSendIntervalMins();
        if(intervalInMins > 0) {
            return intervalInMins * SECS_60;
        }
        return 0;
    }

    public int getSendMaxSizeMB(){
        if(Objects.nonNull(sendMaxSizeMB)){
            return sendMaxSizeMB.intValue();
        }
        return SystemPropertiesHelper.getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
    }

    @Override
    public String toString() {
        // getLogLevel cannot return null here, because the property fallback always yields a
        // level, so getName() is always reached with a value.
        return String.format("(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
                this.isAppendToConsole(), this.isAppendToFile(), this.getSendIntervalMins(), this.isSendLogsOnShutdown(),
                this.getLogFileName(), this.getLogsFolder(), this.getFileCount(), this.getLogLimitInMB(), this.getLogLevel().getName(),
                this.getSendMaxSizeMB());

    }



    /**
     * Only null or OFF is raised to INFO; any other level, such as DEBUG, is kept.
     */
    private void forceLevelNotOff(){
        Level current = this.getLogLevel();
        if(current == null || Level.OFF == current){
            this.setLogLevel(Level.INFO);
        }
    }

    public void setLogLevel(String logLevel) {
        // If Level.get gives null for the name, getLogLevel then falls back to the sl.log.level
        // property.
        this.setLogLevel(Level.get(logLevel));
    }
}
