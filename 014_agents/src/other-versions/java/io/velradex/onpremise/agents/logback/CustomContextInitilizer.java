/*
 * Builds the agent's logback setup: it resets a logger context and gives the root logger a level
 * plus console, rolling-file and SL appenders, as the shared LogbackLogConfiguration directs. The
 * appender objects live in the LogbackConfigurator singleton, so each is configured and started
 * once and then attached to every logger that asks for it. That covers both the root logger in
 * configure and framework loggers configured through configureLogger. Every layout uses one
 * pattern that reads the sl, pid and tid MDC keys, which configureLogger fills on the calling
 * thread.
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
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;

public class CustomContextInitilizer extends BasicConfigurator {

    public static final String CONSOLE_APPENDER = "Console";
    public static final String FILE_APPENDER = "File";
    public static final String SL_APPENDER = "SLLog";

    private static final String SYSOUT = "System.out";

    /**
     * %X{sl}, %X{pid} and %X{tid} print MDC values, so they are blank on threads whose MDC was
     * never filled by setThreadContext.
     */
    private static final String PATTERN_FMT_FULL = "[%X{sl}] %d{ISO8601} %-5p [%X{pid}|%-12.12t|%X{tid}] %C{35} : %m%n";


    private ConsoleAppender<ILoggingEvent> getConsoleAppender() {
        return LogbackConfigurator.getConsoleAppender();
    }


    @Override
    public void configure(LoggerContext lc){

        // Stopping and resetting first drops any appenders and levels the context already had, so
        // the root logger is built from scratch.
        lc.stop();
        lc.reset();

        Logger rootLogger = lc.getLogger("ROOT");

        // The root logger is made additive, while framework loggers configured through
        // LogbackConfigurator pass false, so their events are not also written by the root's
        // appenders.
        configureLogger(lc, rootLogger, true);
        String msg = String.format("SL-Logging started with %s", LogbackConfigurator.getLogConfiguration()); 
        addStatus(new InfoStatus(msg, this));
    }

    /**
     * Configure a SL specific configuration of logback
     * @param lc  - logback context
     * @param logger - a logger to configure
     * @param additive - the additivity flag to set on the logger
     */
    public void configureLogger(LoggerContext lc, Logger logger, boolean additive){

        LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();

        logger.setLevel(mapLevel(logConfig.getLogLevel()));
        logger.setAdditive(additive);

        addConsoleAppender(lc, logger, logConfig);
        addFileAppender(lc, logger, logConfig);
        addSLAppender(lc, logger, logConfig);

        // Configuring main thread context with SL tags
        LogbackConfigurator.INSTANCE.setThreadContext();
    }


    protected void addConsoleAppender(LoggerContext lc, Logger logger, LogbackLogConfiguration logConfig) {

        if (!logConfig.isAppendToConsole()) return;

        // The name check stops the shared appender from being attached twice to the same logger,
        // which would print each event twice. The name matches the one
        // configureAndStartConsoleAppender sets.
        if (logger.getAppender(CONSOLE_APPENDER) != null) return;

        configureAndStartConsoleAppender(lc);

        logger.addAppender(getConsoleAppender());
    }

    protected void addFileAppender(LoggerContext lc, Logger logger, LogbackLogConfiguration logConfig) {

        if (!logConfig.isAppendToFile()) return;

        if (logger.getAppender(FILE_APPENDER) != null) return;

        configureAndStartFileAppender(lc, logConfig);

        logger.addAppender(getRollingFileAppender());
    }

    protected void addSLAppender(LoggerContext lc, Logger logger, LogbackLogConfiguration logConfig) {

        // The SL appender is attached only when the send interval is positive; zero or a negative
        // interval leaves the logger without it.
        boolean isPeriodDefined = logConfig.getSendIntervalMins() > 0;  
        if (!isPeriodDefined) return;

        if (logger.getAppender(SL_APPENDER) != null) return;

        // The SL appender is started once and shared, so later loggers reuse the encoder built
        // when it first started.
        if (!getSLAppender().isStarted()) {
            getSLAppender().configureAndStart(SL_APPENDER, getEncoder(lc, false), lc);
        }

        logger.addAppender(getSLAppender());
    }

    protected void configureAndStartConsoleAppender(LoggerContext lc){

        // Skipped when the appender is already started, so the settings and context from the first
        // caller stay in force.
        if (!getConsoleAppender().isStarted()) {

            getConsoleAppender().setName(CONSOLE_APPENDER);
            getConsoleAppender().setTarget(SYSOUT);
            getConsoleAppender().setEncoder(getEncoder(lc, false));
            getConsoleAppender().setContext(lc);
            getConsoleAppender().start(); 
        }
    }

    protected void configureAndStartFileAppender(LoggerContext lc, LogbackLogConfiguration logConfig) {

        if(!getRollingFileAppender().isStarted()) {

            String fileName = PathUtils.join(logConfig.getLogsFolder(), logConfig.getLogFileName());

            getRollingFileAppender().setName(FILE_APPENDER);
            // Example: folder /logs and name agent give /logs/agent.log, which rolls to
            // /logs/agent-1.log up to /logs/agent-N.log, where N is getFileCount.
            getRollingFileAppender().setFile(fileName + ".log");
            getRollingFileAppender().setContext(lc);
            getRollingFileAppender().setAppend(true);
            getRollingFileAppender().setPrudent(false);

            FixedWindowRollingPolicy logPolicy = new FixedWindowRollingPolicy();
            logPolicy.setContext(lc);
            logPolicy.setParent(getRollingFileAppender());
            logPolicy.setMinIndex(1);
            logPolicy.setMaxIndex(logConfig.getFileCount());
            logPolicy.setFileNamePattern(fileName + "-%i.log");
            getRollingFileAppender().setRollingPolicy(logPolicy);

            SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
            // A limit of 10 becomes "10MB", and the file rolls once it grows past that size.
            triggerPolicy.setMaxFileSize(FileSize.valueOf(logConfig.getLogLimitInMB() + "MB"));
            getRollingFileAppender().setTriggeringPolicy(triggerPolicy);

            // Both policies are started before the appender, because the appender uses them when
            // it starts.
            triggerPolicy.start();
            logPolicy.start();

            getRollingFileAppender().setEncoder(getEncoder(lc, true));
            getRollingFileAppender().start();
        }
    }


    /**
     * Builds a fresh encoder and layout on each call, so no two appenders share one. fileLayout
     * selects CustomFilePatternLayout for the file appender and a plain PatternLayout otherwise.
     */
    protected Encoder<ILoggingEvent> getEncoder(LoggerContext loggerContext, boolean fileLayout) {

        LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<ILoggingEvent>();
        PatternLayout layout = fileLayout ? new CustomFilePatternLayout() : new PatternLayout();

        layout.setContext(loggerContext);
        layout.setPattern(PATTERN_FMT_FULL);
        layout.setOutputPatternAsHeader(false);
        layout.start();

        encoder.setLayout(layout);
        encoder.start();

        return encoder;
    }

    private RollingFileAppender<ILoggingEvent> getRollingFileAppender() {
        return LogbackConfigurator.getRollingFileAppender();
    }

    private SLAppender getSLAppender() {
        return LogbackConfigurator.getSLAppender();
    }


    /**
     * Compares the level by identity against each agent level. Null, or any level not matched,
     * falls through to OFF, which silences the logger.
     */
    protected  Level mapLevel(io.velradex.onpremise.agents.infra.logging.Level level){

        if (io.velradex.onpremise.agents.infra.logging.Level.TRACE  == level) return Level.TRACE;
        if (io.velradex.onpremise.agents.infra.logging.Level.DEBUG == level) return Level.DEBUG;
        if (io.velradex.onpremise.agents.infra.logging.Level.INFO  == level) return Level.INFO;
        if (io.velradex.onpremise.agents.infra.logging.Level.WARN  == level) return Level.WARN;
        if (io.velradex.onpremise.agents.infra.logging.Level.ERROR == level) return Level.ERROR;
        if (io.velradex.onpremise.agents.infra.logging.Level.ALL   == level) return Level.ALL;
        if (io.velradex.onpremise.agents.infra.logging.Level.OFF   == level) return Level.OFF;

        return Level.OFF;
    }

}
