/*
 * Keeps one shared logging setup for the process: a log configuration, a rolling file appender, a
 * console appender and an appender that ships logs to a log service. Static methods reach these
 * through the single enum instance. The log-service appender also reads its send interval and size
 * limit from the shared configuration. initSLAppender connects that appender to its service proxy
 * and registers a JVM shutdown hook that stops it. The instance methods change Logback logger
 * levels through the current LoggerContext and fill the SLF4J MDC for the calling thread.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.ConsoleAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.RollingFileAppender;
import io.velradex.dependencies.org.slf4j.LoggerFactory;
import io.velradex.dependencies.org.slf4j.MDC;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.logs.config.LogConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The single constant makes every field below shared state for all callers of the static methods.
 */
public enum LogbackConfigurator {
    INSTANCE;

    public static final String VELRADEX_MARKER = "VELRADEX";

    private LogConfiguration logConfig = new LogConfiguration();
    private RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
    private ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<>();
    private SLAppender slAppender = new SLAppender();
    /**
     * Set by the first shutdown hook that runs, so the appender is stopped only once.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();

    // Sets the sl.logback property, activating the VelraDex logback configuration.
    public static void activateSLLogbackConfiguration() {
        SystemPropertiesHelper.setProperty("sl.logback", true);
    }

    // This method removes the property.
    public static void clearSLLogbackConfiguration() {
        System.clearProperty("sl.logback");
    }

    public static void tryConfigureForSendLogsOnShutdown() {
        INSTANCE.logConfig.autoConfigureSendLogsOnShutdown();
    }

    public static void autoConfigureSendLogsByTimer() {
        INSTANCE.logConfig.autoConfigureSendLogsByTimer();
    }

    public static void autoConfigure() {
        INSTANCE.logConfig.autoConfigure();
    }

    public static LogConfiguration getLogConfiguration() {
        return INSTANCE.logConfig;
    }

    /**
     * Replacing the configuration changes what later callers read from getLogConfiguration,
     * including the send interval and size limit used by the log-service appender.
     */
    public static void setLogConfiguration(LogConfiguration logConfig) {
        INSTANCE.logConfig = logConfig;
    }

    public static RollingFileAppender<ILoggingEvent> getRollingFileAppender() {
        return INSTANCE.rollingFileAppender;
    }

    public static ConsoleAppender<ILoggingEvent> getConsoleAppender() {
        return INSTANCE.consoleAppender;
    }

    public static SLAppender getSLAppender() {
        return INSTANCE.slAppender;
    }

    public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName) {
        // Same as the four-argument form with a null lab id.
        initSLAppender(configuration, customerId, appName, null);
    }

    public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
        INSTANCE.slAppender.initLogServiceProxy(configuration, customerId, appName, labId);
        // Each call registers another hook; the isShutdown flag inside the hook keeps repeated
        // hooks from stopping the appender more than once.
        Runtime.getRuntime().addShutdownHook(INSTANCE.createShutdownHook());
    }


    /**
     * Only the ROOT logger is checked; a level other than the five listed, such as OFF or ALL,
     * always returns false.
     */
    public static boolean isLogEnable(Level level) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger("ROOT");
        if (level == Level.ERROR && logger.isErrorEnabled()) return true;
        if (level == Level.INFO && logger.isInfoEnabled()) return true;
        if (level == Level.DEBUG && logger.isDebugEnabled()) return true;
        if (level == Level.TRACE && logger.isTraceEnabled()) return true;
        if (level == Level.WARN && logger.isWarnEnabled()) return true;
        return false;
    }

    public void configureLogger(LoggerContext loggerContext, io.velradex.dependencies.org.slf4j.Logger logger) {
        Logger logbackLogger = (Logger) logger;
        new CustomContextInitilizer().configureLogger(loggerContext, logbackLogger, false);
    }

    /**
     * Gives an explicit level to every logger that exists at the time of the call.
     */
    public void setLevel(Level level) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggers = loggerContext.getLoggerList();
        for (Logger logger: loggers) {
            logger.setLevel(level);
        }
    }

    public void setLogsOff() {
        setLevel(Level.OFF);
    }

    /**
     * The logger is cast to the Logback class, so this needs Logback to be the active SLF4J
     * backend.
     */
    public void setLogLevel(String loggerName, Level level) {
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        setLoggerLevel(logger, level);
    }

    public void setLoggerLevel(Logger logger, Level level) {
        logger.setLevel(level);
    }

    public void setLogLevel(Class<?> loggerClass, Level level) {
        // Looks the logger up by the class's simple name, so it is not the logger that
        // getLogger(SomeClass.class) returns under the fully qualified name.
        Logger logger = (Logger) LoggerFactory.getLogger(loggerClass.getSimpleName());
        setLoggerLevel(logger, level);
    }

    public Level getRootLevel() {
        Logger root = (Logger) LoggerFactory.getLogger("ROOT");
        return root.getLevel();
    }

    /**
     * Puts the process id, the VELRADEX marker and the thread id into the MDC for the current
     * thread only.
     */
    public void configureThreadContext() {
        long pid = JvmProcessIdInfo.get();
        MDC.put("pid", String.valueOf(pid));
        MDC.put("sl", VELRADEX_MARKER);
        MDC.put("tid", new ThreadIdConverter().convert());
    }

    /**
     * If the thread already has MDC entries they are set back as they are and the pid, marker and
     * thread id are not added; only an empty or missing map triggers configureThreadContext.
     */
    public void setThreadContext() {
        Map<String, String> contextMap = MDC.getCopyOfContextMap();
        if (contextMap == null || contextMap.isEmpty()) {
            configureThreadContext();
        } else {
            MDC.setContextMap(contextMap);
        }
    }

    /**
     * Later calls to getConsoleAppender return the replacement.
     */
    public void setConsoleAppenderForTestsOnly(ConsoleAppender<ILoggingEvent> testableConsoleAppender) {
        consoleAppender = testableConsoleAppender;
    }

    private Thread createShutdownHook() {
        Thread shutdownHook = new Thread() {
            @Override
            public void run() {
                // Gives the hook thread a recognizable name while it runs at JVM exit.
                Thread.currentThread().setName("Logback ShutdownHook");
                // getAndSet returns the previous value, so only the first hook to get here sees
                // false and stops the appender.
                boolean isAlreadyShutdown = isShutdown.getAndSet(true);
                if (!isAlreadyShutdown)
                    slAppender.stop();
            }
        };

        return shutdownHook;
    }

}
