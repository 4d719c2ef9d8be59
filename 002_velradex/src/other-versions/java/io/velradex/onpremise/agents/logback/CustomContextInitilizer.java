/*
 * Builds the agent's logback setup on a LoggerContext. configure stops and resets the context,
 * then wires the root logger through configureLogger. configureLogger reads the shared
 * LogConfiguration held by LogbackConfigurator, sets the logger's level and additivity, and
 * attaches the console, rolling-file and SL appenders that the configuration enables. Those
 * appenders are single instances owned by LogbackConfigurator, so each is configured and started
 * at most once and then attached to any number of loggers. The name checks stop a logger from
 * getting the same appender twice. MDC values are set last so the pattern keys pid, sl and tid
 * resolve on the calling thread.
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

public class CustomContextInitilizer extends BasicConfigurator {
    public static final String CONSOLE_APPENDER = "Console";
    public static final String FILE_APPENDER = "File";
    public static final String SL_APPENDER = "SLLog";
    private static final String SYSOUT = "System.out";
    /**
     * The pattern reads the MDC keys sl, pid and tid that
     * LogbackConfigurator.configureThreadContext fills in. It pads or cuts the thread name to
     * exactly 12 characters and shortens logger names to about 35 characters. The same pattern
     * serves console, file and SL output.
     */
    private static final String PATTERN_FMT_FULL = "[%X{sl}] %d{ISO8601} %-5p [%X{pid}|%-12.12t|%X{tid}] %logger{35} : %m%n";

    /**
     * These accessors go through the LogbackConfigurator singleton, so every initializer instance
     * works on the same appender objects and sees whether they are already started.
     */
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
     * Stopping and resetting first means the root logger is rewired on a context with no earlier
     * levels or attachments. The status message then records the active configuration in the
     * context's status list.
     */
    public void configure(LoggerContext lc) {
        lc.stop();
        lc.reset();

        Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        configureLogger(lc, rootLogger, true);

        String statusMsg = String.format("SL-Logging started with %s", LogbackConfigurator.getLogConfiguration());
        addStatus(new InfoStatus(statusMsg, this));
    }

    public void configureLogger(LoggerContext lc, Logger logger, boolean additive) {
        LogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
        // Change the level and additivity behavior for your local logger.
        logger.setLevel(mapLevel(logConfig.getLogLevel()));
        // LogbackConfigurator passes false for named framework loggers, so their events do not
        // also climb to ancestor appenders. Those are the same shared appenders, and the climb
        // would print each line twice.
        logger.setAdditive(additive);

        addConsoleAppender(lc, logger, logConfig);
        addFileAppender(lc, logger, logConfig);
        addSLAppender(lc, logger, logConfig);

        // This runs after the appenders are attached, so the pid, sl and tid keys exist on this
        // thread before it logs.
        LogbackConfigurator.INSTANCE.setThreadContext();
    }

    protected void addConsoleAppender(LoggerContext lc, Logger logger, LogConfiguration logConfig) {
        if (!logConfig.isAppendToConsole()) {
            return;
        }

        // The shared appender is named "Console" on its first start, so this check finds it on a
        // logger that already has it and skips re-adding.
        if (logger.getAppender(CONSOLE_APPENDER) == null) {
            configureAndStartConsoleAppender(lc);
            logger.addAppender(getConsoleAppender());
        }
    }

    protected void addFileAppender(LoggerContext lc, Logger logger, LogConfiguration logConfig) {
        if (!logConfig.isAppendToFile()) {
            return;
        }

        if (logger.getAppender(FILE_APPENDER) == null) {
            configureAndStartFileAppender(lc, logConfig);
            logger.addAppender(getRollingFileAppender());
        }
    }

    protected void addSLAppender(LoggerContext lc, Logger logger, LogConfiguration logConfig) {
        // A send interval of zero or below disables the SL appender entirely, whatever the other
        // flags say.
        if (logConfig.getSendIntervalMins() <= 0) {
            return;
        }

        if (logger.getAppender(SL_APPENDER) == null) {
            // Only the first logger to reach this point starts the shared SL appender with a
            // console-style encoder. Later loggers just attach it.
            if (!getSLAppender().isStarted()) {
                getSLAppender().configureAndStart(SL_APPENDER, getEncoder(lc, false), lc);
            }
            logger.addAppender(getSLAppender());
        }
    }

    protected void configureAndStartConsoleAppender(LoggerContext lc) {
        // The early return makes the method idempotent: a second context or logger keeps the
        // encoder and context set by the first call.
        if (getConsoleAppender().isStarted()) {
            return;
        }

        getConsoleAppender().setName(CONSOLE_APPENDER);
        getConsoleAppender().setTarget(SYSOUT);

        getConsoleAppender().setEncoder(getEncoder(lc, false));
        getConsoleAppender().setContext(lc);

        // console appender cannot have a given file to append to as opposed to the case of file appender (see addFileAppender)
        getConsoleAppender().start();
    }

    protected void configureAndStartFileAppender(LoggerContext lc, LogConfiguration logConfig) {
        if (getRollingFileAppender().isStarted()) {
            return;
        }

        // The joined path is a base without extension. For a file count of 3, the active file is
        // base.log and rolled files are base-1.log, base-2.log and base-3.log.
        String fileName = PathUtils.join(logConfig.getLogsFolder(), logConfig.getLogFileName());
        getRollingFileAppender().setName(FILE_APPENDER);
        getRollingFileAppender().setFile(fileName + ".log");

        getRollingFileAppender().setContext(lc);
        getRollingFileAppender().setAppend(true);
        getRollingFileAppender().setPrudent(false);

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(lc);
        // The parent link lets the rolling policy learn the active file name it must rename when
        // rolling.
        rollingPolicy.setParent(getRollingFileAppender());
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(logConfig.getFileCount());
        rollingPolicy.setFileNamePattern(fileName + "-%i.log");
        getRollingFileAppender().setRollingPolicy(rollingPolicy);

        SizeBasedTriggeringPolicy<ILoggingEvent> trigger = new SizeBasedTriggeringPolicy<>();
        // The limit is turned into text before parsing; for example, a limit of 10 becomes "10MB".
        trigger.setMaxFileSize(FileSize.valueOf(logConfig.getLogLimitInMB() + "MB"));
        getRollingFileAppender().setTriggeringPolicy(trigger);

        // Both policies are started here because the appender is started a few lines later and
        // expects ready policies.
        trigger.start();
        rollingPolicy.start();

        // Passing true selects CustomFilePatternLayout, so the file gets the start banner while
        // console output does not.
        getRollingFileAppender().setEncoder(getEncoder(lc, true));
        getRollingFileAppender().start();
    }

    /**
     * Each call builds and starts a new encoder and layout; nothing is cached between appenders.
     */
    protected Encoder<ILoggingEvent> getEncoder(LoggerContext loggerContext, boolean fileLayout) {
        LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<>();

        PatternLayout layout = fileLayout ? new CustomFilePatternLayout() : new PatternLayout();
        layout.setContext(loggerContext);
        layout.setPattern(PATTERN_FMT_FULL);
        layout.setOutputPatternAsHeader(false);
        layout.start();

        encoder.setLayout(layout);
        encoder.start();
        return encoder;
    }

    /**
     * Matching ignores case. A null or unrecognised value falls through to OFF, so a misspelled
     * level silences the logger rather than failing.
     */
    protected Level mapLevel(String logLevel) {
        if ("trace".equalsIgnoreCase(logLevel)) {
            return Level.TRACE;
        } else if ("debug".equalsIgnoreCase(logLevel)) {
            return Level.DEBUG;
        } else if ("info".equalsIgnoreCase(logLevel)) {
            return Level.INFO;
        } else if ("warn".equalsIgnoreCase(logLevel)) {
            return Level.WARN;
        } else if ("error".equalsIgnoreCase(logLevel)) {
            return Level.ERROR;
        } else if ("all".equalsIgnoreCase(logLevel)) {
            return Level.ALL;
        } else if ("off".equalsIgnoreCase(logLevel)) {
            return Level.OFF;
        } else {
            return Level.OFF;
        }
    }

}
