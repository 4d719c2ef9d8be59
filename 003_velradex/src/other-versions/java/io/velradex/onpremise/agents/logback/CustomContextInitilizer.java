/*
 * Builds the agent's logback setup in code: configure() clears the context and wires the root
 * logger, and configureLogger() can also be applied to other loggers. Each logger gets a level
 * from a per-logger system property or the configured global level. It also gets up to three
 * appenders: console always, a size-rolling file when appending to file is enabled, and the SL
 * appender when the send interval is positive. The appenders are shared instances held by
 * LogbackConfigurator, each set up and started only when found stopped, so later loggers reuse the
 * same running appender.
 */
package io.velradex.onpremise.agents.logback;

import ch.qos.logback.classic.BasicConfigurator;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.encoder.Encoder;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.pattern.Converter;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.status.InfoStatus;
import ch.qos.logback.core.util.FileSize;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.logging.logback.converters.PidConverter;
import io.velradex.onpremise.agents.infra.logging.logback.converters.SlMarkerConverter;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom initializer that injects our configuration into the default logger context.
 * It extends BasicConfigurator in order to override the default configuration.
 */
public class CustomContextInitilizer extends BasicConfigurator {

    public static final String CONSOLE_APPENDER = "Console";
    public static final String FILE_APPENDER = "File";
    public static final String SL_APPENDER = "SLLog";
    private static final String SYSOUT = "System.out";
    // %pid - process id, %tid - thread id, %slMaker - velradex marker (a tag in order to recognize sl log in a huge log file)
    private static final String PATTERN_FMT_FULL = "[%slMaker] %d{ISO8601} %-5p [%pid|%-12.12t|%tid] %C{35} : %m%n";

    public static final String LOGGER_START_MESSAGE_FMT = "SL-Logging for Agent [version='%s'] [AgentID='%s'] started with configuration: %s";

    private RollingFileAppender<ILoggingEvent> getRollingFileAppender() {
        return LogbackConfigurator.getRollingFileAppender();
    }

    private ConsoleAppender<ILoggingEvent> getConsoleAppender() {
        return LogbackConfigurator.getConsoleAppender();
    }

    private SLAppender getSLAppender() {
        return LogbackConfigurator.getSLAppender();
    }

    /**
     * when a context is initialized and this custom initializer is detected this method will be called allowing us to setup the logger
     */
    @Override
    public ExecutionStatus configure(LoggerContext loggerContext) {
        // Stopping and resetting first drops any appenders and levels a previous configuration
        // installed on this context, so the setup below starts from nothing.
        loggerContext.stop();
        loggerContext.reset();
        Logger rootLogger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);

        configureLogger(loggerContext, rootLogger, true);

        String statusMsg = String
                .format(LOGGER_START_MESSAGE_FMT, DefaultEnvironmentInfo.getAgentVersion(), AgentId.getAgentId(),
                        LogbackConfigurator.getLogConfiguration());
        addStatus(new InfoStatus(statusMsg, this));
        return ExecutionStatus.NEUTRAL;
    }

    /**
     * configure individual logger
     */
    public void configureLogger(LoggerContext loggerContext, Logger logger, boolean additive) {

        LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
        // The global level from LogbackLogConfiguration is only a default; a per-logger system
        // property can override it.
        Level globalLogLevel = LogbackConfigurator.mapToLogbackLevel(logConfig.getLogLevel());

        Level loggerLevel = getLogLevelForLogger(logger, globalLogLevel);
        logger.setLevel(loggerLevel);
        logger.setAdditive(additive);
        addConsoleAppender(loggerContext, logger);
        addFileAppender(loggerContext, logger, logConfig);
        addSLAppender(loggerContext, logger, logConfig);
    }

    private static Level getLogLevelForLogger(Logger logger, Level globalLogLevel) {
        String loggerName = logger.getName();
        // Example: logger 'a.b.C' reads property 'sl.log.a.b.C.level'; the root logger reads
        // 'sl.log.ROOT.level'.
        String loggerLevelSystemPropertyName = "sl.log." + loggerName + ".level";
        String loggerLevelSystemPropertyValue = System.getProperty(loggerLevelSystemPropertyName);
        // Level.toLevel falls back to the global level when the property is unset or not a
        // recognised level name, e.g. 'DEBUG' gives DEBUG but 'verbose' gives the global level.
        Level logLevel = Level.toLevel(loggerLevelSystemPropertyValue, globalLogLevel);
        return logLevel;
    }

    protected void addConsoleAppender(LoggerContext loggerContext, Logger logger) {
        // Appenders are looked up by name, so calling configureLogger twice on one logger does not
        // attach a second console appender.
        if (logger.getAppender(CONSOLE_APPENDER) != null) {
            return;
        }

        configureAndStartConsoleAppender(loggerContext);

        logger.addAppender(getConsoleAppender());
    }

    protected void addFileAppender(LoggerContext loggerContext, Logger logger, LogbackLogConfiguration logConfig) {
        // File logging is opt-in through the configuration; with it off, no file appender is
        // created or started.
        if (!logConfig.isAppendToFile()) {
            return;
        }

        if (logger.getAppender(FILE_APPENDER) != null) {
            return;
        }

        configureAndStartFileAppender(loggerContext, logConfig);

        logger.addAppender(getRollingFileAppender());
    }

    protected void addSLAppender(LoggerContext loggerContext, Logger logger, LogbackLogConfiguration logConfig) {
        // A send interval of zero or less turns off shipping logs through the SL appender.
        if (logConfig.getSendIntervalMins() <= 0) {
            return;
        }
        if (logger.getAppender(SL_APPENDER) != null) {
            return;
        }

        // Unlike console and file, the SL appender does its own setup in configureAndStart; it
        // gets the plain encoder with no banner header.
        if (!getSLAppender().isStarted()) {
            getSLAppender().configureAndStart(SL_APPENDER, getEncoder(loggerContext, false), loggerContext);
        }

        logger.addAppender(getSLAppender());
    }

    protected void configureAndStartConsoleAppender(LoggerContext loggerContext) {
        // The guard makes setup happen once per shared appender; an appender that is already
        // started keeps its first context and encoder even if this is called with another context.
        if (!getConsoleAppender().isStarted()) {

            getConsoleAppender().setName(CONSOLE_APPENDER);
            getConsoleAppender().setTarget(SYSOUT);
            getConsoleAppender().setEncoder(getEncoder(loggerContext, false));
            getConsoleAppender().setContext(loggerContext);
            getConsoleAppender().start();
        }
    }

    protected void configureAndStartFileAppender(LoggerContext loggerContext, LogbackLogConfiguration logConfig) {
        if (!getRollingFileAppender().isStarted()) {

            // The base path is the folder joined with the file name by PathUtils; with name
            // 'agent', the active file is 'agent.log' and the archives are 'agent-1.log' up to
            // 'agent-N.log' in that folder, with N the configured file count.
            String fileName = PathUtils.join(logConfig.getLogsFolder(), logConfig.getLogFileName());

            getRollingFileAppender().setName(FILE_APPENDER);
            getRollingFileAppender().setFile(fileName + ".log");
            getRollingFileAppender().setContext(loggerContext);
            getRollingFileAppender().setAppend(true);
            // Appending keeps earlier content across restarts; prudent mode stays off, which
            // FixedWindowRollingPolicy requires.
            getRollingFileAppender().setPrudent(false);

            FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
            rollingPolicy.setContext(loggerContext);
            rollingPolicy.setParent(getRollingFileAppender());

            rollingPolicy.setMinIndex(1);
            // On each roll, files in the window 1..fileCount shift up one index, and the file at
            // the highest index is deleted.
            rollingPolicy.setMaxIndex(logConfig.getFileCount());
            rollingPolicy.setFileNamePattern(fileName + "-%i.log");
            getRollingFileAppender().setRollingPolicy(rollingPolicy);

            SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
            // The limit is in megabytes: e.g. 10 becomes '10MB', and a roll happens once the
            // active file exceeds that size.
            triggerPolicy.setMaxFileSize(FileSize.valueOf(logConfig.getLogLimitInMB() + "MB"));
            getRollingFileAppender().setTriggeringPolicy(triggerPolicy);

            // Both policies are started before the appender starts, so rolling is ready when the
            // file opens.
            triggerPolicy.start();
            rollingPolicy.start();
            getRollingFileAppender().setEncoder(getEncoder(loggerContext, true));
            getRollingFileAppender().start();
        }
    }

    protected Encoder<ILoggingEvent> getEncoder(LoggerContext loggerContext, boolean fileLayout) {
        // Each call builds a new encoder and layout; no two appenders share one.
        LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<>();
        PatternLayout layout = fileLayout ? new CustomFilePatternLayout() : new PatternLayout();

        // Converters must be in the context's pattern registry before layout.start(), which parses
        // the pattern and resolves %pid, %slMaker and %tid through it.
        Map<String, String> ruleRegistry = getRuleRegistry(loggerContext);
        registerConverter(ruleRegistry, "pid", PidConverter.class);
        registerConverter(ruleRegistry, "slMaker", SlMarkerConverter.class);
        registerConverter(ruleRegistry, "tid",
                io.velradex.onpremise.agents.infra.logging.logback.converters.ThreadIdConverter.class);

        layout.setContext(loggerContext);
        layout.setPattern(PATTERN_FMT_FULL);
        layout.setOutputPatternAsHeader(false);

        layout.start();
        encoder.setLayout(layout);
        encoder.start();

        return encoder;
    }

    private void registerConverter(Map<String, String> ruleRegistry, String key, final Class<? extends Converter> converter) {
        ruleRegistry.put(key, converter.getName());
    }

    private Map<String, String> getRuleRegistry(LoggerContext loggerContext) {
        // PATTERN_RULE_REGISTRY is the context object logback's pattern layouts consult for custom
        // conversion words.
        Object ruleRegistryObj = loggerContext.getObject("PATTERN_RULE_REGISTRY");

        Map<String, String> ruleRegistry;
        // An existing map is reused so converters registered elsewhere survive; a missing or
        // non-Map object is replaced by a new map.
        if (ruleRegistryObj != null && ruleRegistryObj instanceof Map) {
            ruleRegistry = (Map<String, String>) ruleRegistryObj;
        } else {
            ruleRegistry = new HashMap<String, String>();
        }

        // Storing the map back changes nothing when it was already there and is required when it
        // was just created.
        loggerContext.putObject("PATTERN_RULE_REGISTRY", ruleRegistry);

        return ruleRegistry;
    }

}
