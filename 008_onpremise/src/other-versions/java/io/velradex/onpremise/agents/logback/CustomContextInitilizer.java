/*
 * Rebuilds a logback context from the LogConfiguration held by LogbackConfigurator. configure
 * stops and resets the context, then configureLogger sets the root logger's level and additivity
 * and attaches up to three appenders: console, rolling file and SL. The appender objects are
 * shared instances obtained from LogbackConfigurator. Each one is configured and started only if
 * it is not already started, and attached only if the logger has no appender under its name, so
 * repeated configureLogger calls do not attach duplicates. Every appender uses the same pattern,
 * but the file appender formats it through CustomFilePatternLayout.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.BasicConfigurator;
import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.PatternLayout;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.ConsoleAppender;
import io.velradex.dependencies.ch.qos.logback.core.encoder.Encoder;
import io.velradex.dependencies.ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import io.velradex.dependencies.ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import io.velradex.dependencies.ch.qos.logback.core.rolling.RollingFileAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import io.velradex.dependencies.ch.qos.logback.core.status.InfoStatus;
import io.velradex.dependencies.ch.qos.logback.core.util.FileSize;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.logs.config.LogConfiguration;

public class CustomContextInitilizer extends BasicConfigurator
{
    public static final String CONSOLE_APPENDER = "Console";
    public static final String FILE_APPENDER = "File";
    public static final String SL_APPENDER = "SLLog";

    private static final String SYSOUT = "System.out";
    /**
     * %X{sl}, %X{pid} and %X{tid} are read from the MDC, the thread name is padded or cut to 12
     * characters, and the caller class name is abbreviated to about 35 characters.
     */
    private static final String PATTERN_FMT_FULL = "[%X{sl}] %d{ISO8601} %-5p [%X{pid}|%-12.12t|%X{tid}] %C{35} : %m%n";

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
     * Configures the context with settings provided by the {@link LogConfiguration} object. The given context is
     * stopped and reset, and its root logger is reconfigured.
     * @param lc the context to be reconfigured
     */
    @Override
    public void configure(LoggerContext lc)
    {
        // reset detaches the appenders from all loggers, so the by-name checks in the add methods
        // pass and the appenders are attached again.
        lc.stop();
        lc.reset();
        Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        // The root logger has no parent, so the additive flag makes no difference for it.
        configureLogger(lc, rootLogger, true);
        String statusMsg = String.format("SL-Logging started with %s", LogbackConfigurator.getLogConfiguration());
        addStatus(new InfoStatus(statusMsg, this));
    }

    /**
     * Configures the given logger: Sets its level and appenders.
     * @param lc the context holding the logger
     * @param logger the logger to be configured
     * @param additive if {@code true} the logger's parent will be an additional destination to which logging events are
     *                 forwarded, if {@code false} the logger will log with its own settings
     */
    public void configureLogger(LoggerContext lc, Logger logger, boolean additive)
    {
        LogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
        logger.setLevel(mapLevel(logConfig.getLogLevel()));
        logger.setAdditive(additive);
        addConsoleAppender(lc, logger, logConfig);
        addFileAppender(lc, logger, logConfig);
        addSLAppender(lc, logger, logConfig);
        LogbackConfigurator.INSTANCE.setThreadContext();
    }

    protected void addConsoleAppender(LoggerContext lc, Logger logger, LogConfiguration logConfig)
    {
        if (!logConfig.isAppendToConsole())
            return;

        // The name is only set when the appender is first configured, so this check finds it once
        // it has been attached earlier.
        if (logger.getAppender(CONSOLE_APPENDER) != null)
            return;

        configureAndStartConsoleAppender(lc);
        logger.addAppender(getConsoleAppender());
    }

    protected void addFileAppender(LoggerContext lc, Logger logger, LogConfiguration logConfig)
    {
        if (!logConfig.isAppendToFile())
            return;

        if (logger.getAppender(FILE_APPENDER) != null)
            return;

        configureAndStartFileAppender(lc, logConfig);
        logger.addAppender(getRollingFileAppender());
    }

    protected void addSLAppender(LoggerContext lc, Logger logger, LogConfiguration logConfig)
    {
        // A send interval of zero or less turns the SL appender off.
        if (logConfig.getSendIntervalMins() <= 0)
            return;

        if (logger.getAppender(SL_APPENDER) != null)
            return;

        if (!getSLAppender().isStarted()) {
            getSLAppender().configureAndStart(SL_APPENDER, getEncoder(lc, false), lc);
        }

        logger.addAppender(getSLAppender());
    }

    protected void configureAndStartConsoleAppender(LoggerContext lc) {

        if (getConsoleAppender().isStarted())
            return;

        getConsoleAppender().setName(CONSOLE_APPENDER);
        getConsoleAppender().setTarget(SYSOUT);
        getConsoleAppender().setEncoder(getEncoder(lc, false));
        getConsoleAppender().setContext(lc);
        getConsoleAppender().start();
    }

    /**
     * For example, with a folder of logs, a file name of agent, a count of 5 and a limit of 10,
     * the appender writes agent.log in that folder and rolls at 10MB through agent-1.log up to
     * agent-5.log. The fixed window keeps at most five rolled files.
     */
    protected void configureAndStartFileAppender(LoggerContext lc, LogConfiguration logConfig)
    {
        if (getRollingFileAppender().isStarted())
            return;

        String fileName = PathUtils.join(logConfig.getLogsFolder(), logConfig.getLogFileName());
        getRollingFileAppender().setName(FILE_APPENDER);
        getRollingFileAppender().setFile(fileName + ".log");
        getRollingFileAppender().setContext(lc);
        // Appends to an existing file instead of truncating it, in non-prudent mode, so the
        // rolling policy can rename files.
        getRollingFileAppender().setAppend(true);
        getRollingFileAppender().setPrudent(false);

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(lc);
        rollingPolicy.setParent(getRollingFileAppender());
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(logConfig.getFileCount());
        rollingPolicy.setFileNamePattern(fileName + "-%i.log");
        getRollingFileAppender().setRollingPolicy(rollingPolicy);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<>();
        triggerPolicy.setMaxFileSize(FileSize.valueOf(logConfig.getLogLimitInMB() + "MB"));
        getRollingFileAppender().setTriggeringPolicy(triggerPolicy);

        // Both policies are started before the appender starts, so they are running when writing
        // begins.
        triggerPolicy.start();
        rollingPolicy.start();

        getRollingFileAppender().setEncoder(getEncoder(lc, true));
        getRollingFileAppender().start();
    }
    /**
     * Builds a fresh encoder and layout on each call, so no appender shares one with another.
     */
    protected Encoder<ILoggingEvent> getEncoder(LoggerContext loggerContext, boolean fileLayout)
    {
        LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<>();
        PatternLayout layout = fileLayout ? new CustomFilePatternLayout() : new PatternLayout();
        layout.setContext(loggerContext);
        layout.setPattern(PATTERN_FMT_FULL);
        // Keeps the pattern string from being written as a header at the top of the output.
        layout.setOutputPatternAsHeader(false);
        layout.start();
        encoder.setLayout(layout);
        encoder.start();
        return encoder;
    }

    /**
     * Maps each agent level one to one. Any value not listed, null included, falls through to OFF,
     * which silences the logger.
     */
    protected Level mapLevel(io.velradex.onpremise.agents.infra.logging.Level logLevel){
        if (io.velradex.onpremise.agents.infra.logging.Level.TRACE == logLevel)
            return Level.TRACE;

        if (io.velradex.onpremise.agents.infra.logging.Level.DEBUG == logLevel)
            return Level.DEBUG;

        if (io.velradex.onpremise.agents.infra.logging.Level.INFO == logLevel)
            return Level.INFO;

        if (io.velradex.onpremise.agents.infra.logging.Level.WARN == logLevel)
            return Level.WARN;

        if (io.velradex.onpremise.agents.infra.logging.Level.ERROR == logLevel)
            return Level.ERROR;

        if (io.velradex.onpremise.agents.infra.logging.Level.ALL == logLevel)
            return Level.ALL;

        if (io.velradex.onpremise.agents.infra.logging.Level.OFF == logLevel)
            return Level.OFF;

        return Level.OFF;
    }

}
