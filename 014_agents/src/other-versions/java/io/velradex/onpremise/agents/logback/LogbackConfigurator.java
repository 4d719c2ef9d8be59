/*
 * Holds the agent's logging state in a single enum instance: the LogbackLogConfiguration, plus one
 * console, one rolling-file and one SL appender that CustomContextInitilizer attaches to loggers.
 * Static helpers toggle the sl.logback system property, trigger auto-configuration on the stored
 * configuration and expose the shared appenders. Instance methods change levels on loggers of the
 * current logback context and fill the per-thread MDC keys the log pattern reads. initSLAppender
 * connects the SL appender to its service proxy and registers a shutdown hook that stops it.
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
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public enum LogbackConfigurator {

    INSTANCE;

    public static final String VELRADEX_MARKER = "VELRADEX";

    private LogbackLogConfiguration logConfig = new LogbackLogConfiguration();
    private RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
    private ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<ILoggingEvent>();
    private SLAppender slAppender = new SLAppender();
    /**
     * The first shutdown hook to run sets this flag, so the SL appender is stopped at most once.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();

    public static void activateSLLogbackConfiguration() {
        // Sets sl.logback to true; clearSLLogbackConfiguration removes it again.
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

    public static LogbackLogConfiguration getLogConfiguration() {
        return INSTANCE.logConfig;
    }

    public static void setLogConfiguration(LogbackLogConfiguration logConfig) {
        // Replaces the configuration that later configureLogger calls read. Appenders that have
        // already started keep their earlier settings.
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
        // Delegates to the four-argument overload with a null labId.
        initSLAppender(configuration, customerId, appName, null);
    }

    public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
        INSTANCE.slAppender.initLogServiceProxy(configuration, customerId, appName, labId);
        // Each call registers another hook, and the isShutdown flag turns every hook after the
        // first into a no-op.
        Runtime.getRuntime().addShutdownHook(INSTANCE.createShutdownHook());
    }

    /**
     * Checks if SL logger is enabled 
     * @param level - input level
     * @return true, if SL logger is enabled for the input level (ERROR/INFO/DEBUG/TRACE/WARN). Otherwise, false
     */
    public static boolean isLogEnable(io.velradex.dependencies.ch.qos.logback.classic.Level level) {
        // Only the root logger is consulted; levels set on named loggers play no part.
        LoggerContext contex = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = contex.getLogger("ROOT");
        /*
         * In case logger level is TRACE and the input is DEBUG/TRACE, isDebugEnabled/isTraceEnabled
         * will be upgraded to TRUE automatically
         */
        if(level == Level.ERROR && logger.isErrorEnabled()){
            return true;
        }
        if(level == Level.INFO && logger.isInfoEnabled()){
            return true;
        }
        if(level == Level.DEBUG && logger.isDebugEnabled())
        {
            return true;
        }
        if(level == Level.TRACE && logger.isTraceEnabled()){
            return true;
        }
        if(level == Level.WARN && logger.isWarnEnabled())
        {
            return true;
        }
        // ALL, OFF and any other level not tested above return false.
        return false;
    }


    public void configureLogger(LoggerContext loggerContext, io.velradex.dependencies.org.slf4j.Logger logger) {

        io.velradex.dependencies.ch.qos.logback.classic.Logger logbackLogger = (io.velradex.dependencies.ch.qos.logback.classic.Logger)logger;

        // Framework loggers are configured as non-additive, so their events go only to the
        // appenders attached here.
        new CustomContextInitilizer().configureLogger(loggerContext, logbackLogger, false);
    }
    
    public void setLevel(io.velradex.dependencies.ch.qos.logback.classic.Level level){
        
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Covers every logger the context has created so far, including the root. Loggers created
        // afterwards get no explicit level from this call.
        List<io.velradex.dependencies.ch.qos.logback.classic.Logger> loggers = loggerContext.getLoggerList();        
        for(Logger logger : loggers)
        {
            logger.setLevel(level);
        }
    }
    
    public void setLogsOff(){
        setLevel(io.velradex.dependencies.ch.qos.logback.classic.Level.OFF);
    }
    
    public void setLogLevel(String loggerName, io.velradex.dependencies.ch.qos.logback.classic.Level level){        
        Logger logger  = (Logger)LoggerFactory.getLogger(loggerName);
        setLoggerLevel(logger, level);
    }

    public void setLoggerLevel(Logger logger, io.velradex.dependencies.ch.qos.logback.classic.Level level)
    {
        logger.setLevel(level);
    }

    public void setLogLevel(Class<?> loggerClass, io.velradex.dependencies.ch.qos.logback.classic.Level level){ 
        // The logger is named after the class's simple name, not its fully qualified name, which
        // matches getFrameworkLogger(Class) in LogbackLogManager.
        Logger logger = (Logger)LoggerFactory.getLogger(loggerClass.getSimpleName());
        setLoggerLevel(logger, level);
    }

    public io.velradex.dependencies.ch.qos.logback.classic.Level getRootLevel() {

        Logger root = (Logger)LoggerFactory.getLogger("ROOT");
        return root.getLevel();
    }


    public void configureThreadContext() {

        long pid = JvmProcessIdInfo.get();
        // These three keys feed %X{pid}, %X{sl} and %X{tid} in the log pattern.
        MDC.put("pid", String.valueOf(pid));
        MDC.put("sl", VELRADEX_MARKER);
        MDC.put("tid", new ThreadIdConverter().convert());
    }

    public void setThreadContext() {

        // Only a thread with a missing or empty MDC gets fresh pid, sl and tid values. An existing
        // map is set back unchanged, so tags already present on the thread are kept.
        Map<String, String> contextMap = MDC.getCopyOfContextMap();
        if(contextMap == null || contextMap.isEmpty())
        {
            configureThreadContext();
        }
        else
        {
            MDC.setContextMap(contextMap);
        }
    }



    public void setConsoleAppenderForTestsOnly(ConsoleAppender<ILoggingEvent> testableConsoleAppender) {
        this.consoleAppender = testableConsoleAppender;
    }

    private Thread createShutdownHook() {
        Thread shutdownHook = new Thread() {
            @Override
            public void run() {
                // Renames the hook thread so that its own log lines show this name in the thread
                // column.
                Thread.currentThread().setName("Logback ShutdownHook");
                boolean isAlreadyShutdown = isShutdown.getAndSet(true);
                if (!isAlreadyShutdown) {
                    slAppender.stop();
                }
            }
        };

        return shutdownHook;
    }


}
