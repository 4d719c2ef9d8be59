/*
 * Enum singleton holding the agent's shared logging state: the current LogConfiguration, the one
 * console, rolling-file and SL appender instance that CustomContextInitilizer configures and
 * attaches, and a shutdown flag. Static helpers set or clear the "sl.logback" system property and
 * pass auto-configuration calls to LogConfiguration. Instance methods change logger levels and
 * fill the MDC keys pid, sl and tid that the log pattern prints. initSLAppender connects the SL
 * appender and registers a shutdown hook that stops it at most once.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.ConsoleAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.RollingFileAppender;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;
import io.velradex.dependencies.org.slf4j.MDC;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.logs.config.LogConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public enum LogbackConfigurator {
    INSTANCE;
    public static final String VELRADEX_MARKER = "VELRADEX";

    private LogConfiguration logConfig;

    private RollingFileAppender<ILoggingEvent> rollingFileAppender;
    private ConsoleAppender<ILoggingEvent> consoleAppender;
    private SLAppender slAppender;
    private AtomicBoolean isShutdown;

    {
        logConfig = new LogConfiguration();
        rollingFileAppender = new RollingFileAppender<>();
        consoleAppender = new ConsoleAppender<>();
        slAppender = new SLAppender();
        isShutdown = new AtomicBoolean();
    }

    /**
     * LogbackLogManager sets this property before wiring its loggers and clears it through
     * clearSLLogbackConfiguration once done.
     */
    public static void activateSLLogbackConfiguration() {
        SystemPropertiesHelper.setProperty("sl.logback", true);
    }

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
     * Appenders that are already started keep their old settings, because the configure-and-start
     * methods return early. Only appender setup that has not happened yet and later level lookups
     * see the new object.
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

    /**
     * Initialize a logging appender of reporting type
     * @param configuration
     * @param customerId
     * @param appName
     */
    public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName) {
        initSLAppender(configuration, customerId, appName, null);
    }

    /**
     * Initialize a logging appender of reporting type
     * @param configuration
     * @param customerId
     * @param appName
     * @param labId
     */
    public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
        // Each call registers another hook. The shared isShutdown flag ensures that only the first
        // hook to run stops the SL appender.
        INSTANCE.slAppender.initLogServiceProxy(configuration, customerId, appName, labId);
        Runtime.getRuntime().addShutdownHook(INSTANCE.createShutdownHook());

    }

    public void configureLogger(LoggerContext loggerContext, Logger logger) {
        // The cast requires a logback logger; any other SLF4J logger throws ClassCastException.
        // Additivity is forced off for these loggers.
        io.velradex.dependencies.ch.qos.logback.classic.Logger logbackLogger = (io.velradex.dependencies.ch.qos.logback.classic.Logger) logger;
        new CustomContextInitilizer().configureLogger(loggerContext, logbackLogger, false);
    }

    public void setLevel(Level level) {
        // The cast requires logback to be the bound SLF4J factory. Every logger the context
        // currently knows, the root included, gets the same level.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<io.velradex.dependencies.ch.qos.logback.classic.Logger> loggers = loggerContext.getLoggerList();
        for (io.velradex.dependencies.ch.qos.logback.classic.Logger logger : loggers) {
            logger.setLevel(level);
        }
    }

    public void setLogsOff() {
        setLevel(Level.OFF);
    }

    public void setLogLevel(String loggerName, Level level) {
        io.velradex.dependencies.ch.qos.logback.classic.Logger logger = (io.velradex.dependencies.ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);
        setLoggerLevel(logger, level);
    }

    public void setLoggerLevel(io.velradex.dependencies.ch.qos.logback.classic.Logger logger, Level level) {
        logger.setLevel(level);
    }

    public void setLogLevel(Class<?> loggerClass, Level level) {
        // The lookup uses the simple class name, so it reaches loggers created by simple name,
        // such as those from LogbackLogManager.getFrameworkLogger(Class), not ones named by the
        // fully qualified class.
        io.velradex.dependencies.ch.qos.logback.classic.Logger logger = (io.velradex.dependencies.ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerClass.getSimpleName());
        setLoggerLevel(logger, level);
    }

    public Level getRootLevel() {
        io.velradex.dependencies.ch.qos.logback.classic.Logger root = (io.velradex.dependencies.ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        return root.getLevel();
    }

    public void configureThreadContext() {
        long pid = JvmProcessIdInfo.get();
        MDC.put("pid", String.valueOf(pid));
        MDC.put("sl", LogbackConfigurator.VELRADEX_MARKER);
        MDC.put("tid", new ThreadIdConverter().convert());
    }

    public void setThreadContext() {
        // An existing map is written back unchanged, so values already present are kept rather
        // than refreshed. Only a thread with an empty or missing MDC gets new pid, sl and tid
        // values.
        Map<String, String> contextMap = MDC.getCopyOfContextMap();
        if (contextMap == null || contextMap.isEmpty()) {
            configureThreadContext();
        } else {
            MDC.setContextMap(contextMap);
        }
    }

    private Thread createShutdownHook() {
        Thread shutdownHook = new Thread() {
            public void run() {
                Thread.currentThread().setName("Logback ShutdownHook");
                // getAndSet returns the old value atomically, so when several hooks run, exactly
                // one sees false and stops the appender.
                boolean isAlreadyShutdown = LogbackConfigurator.this.isShutdown.getAndSet(true);
                if (!isAlreadyShutdown) {
                    LogbackConfigurator.this.slAppender.stop();
                }
            }
        };

        return shutdownHook;
    }

}
