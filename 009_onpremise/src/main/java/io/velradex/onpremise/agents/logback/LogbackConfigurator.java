/*
 * Enum singleton holding the agent's shared Logback objects: the log configuration, a rolling file
 * appender, a console appender and an SLAppender, with static helpers around them.
 * CustomContextInitilizer reads these through the static getters, so every logger it configures
 * shares the same appender instances. initSLAppender prepares the log service proxy and registers
 * a shutdown hook that stops the SLAppender at most once. Other helpers change levels on the live
 * LoggerContext and fill the MDC keys pid, sl and tid that the log pattern prints.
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
import io.velradex.onpremise.agents.infra.logging.logback.converters.ThreadIdConverter;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public enum LogbackConfigurator {

	/**
	 * The single instance; all the static methods read or replace its fields.
	 */
	INSTANCE;

	public static final String VELRADEX_MARKER = "VELRADEX";

	/**
	 * activateSLLogbackConfiguration sets this system property to true, and
	 * clearSLLogbackConfiguration removes it.
	 */
	public static final String SL_LOGBACK = "sl.logback";

	private LogbackLogConfiguration logConfig = new LogbackLogConfiguration();
	private RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
	private ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<>();
	private SLAppender slAppender = new SLAppender();

	/**
	 * Shared by every shutdown hook this instance creates, so that SLAppender.stop runs at most
	 * once.
	 */
	private AtomicBoolean isShutdown = new AtomicBoolean();

	public static void activateSLLogbackConfiguration() {
		SystemPropertiesHelper.setProperty(SL_LOGBACK, true);
	}

	public static void clearSLLogbackConfiguration() {
		System.clearProperty(SL_LOGBACK);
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
	 * Same as the four-argument form with a null labId.
	 */
	public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName) {
		initSLAppender(configuration, customerId, appName, null);
	}

	/**
	 * Every call adds another shutdown hook. The isShutdown flag lets only the first hook that
	 * runs stop the appender.
	 */
	public static void initSLAppender(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
		INSTANCE.slAppender.initLogServiceProxy(configuration, customerId, appName, labId);
		
		Runtime.getRuntime().addShutdownHook(INSTANCE.createShutdownHook());
	}

	// Logback specific implementation of isLogEnable() method.
	public static boolean isLogEnable(io.velradex.dependencies.ch.qos.logback.classic.Level level) {
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		Logger logger = context.getLogger(Logger.ROOT_LOGGER_NAME);

		if (level == io.velradex.dependencies.ch.qos.logback.classic.Level.ERROR && logger.isErrorEnabled()) {
			return true;
		}
		if (level == io.velradex.dependencies.ch.qos.logback.classic.Level.INFO && logger.isInfoEnabled()) {
			return true;
		}
		if (level == io.velradex.dependencies.ch.qos.logback.classic.Level.DEBUG && logger.isDebugEnabled()) {
			return true;
		}
		if (level == io.velradex.dependencies.ch.qos.logback.classic.Level.TRACE && logger.isTraceEnabled()) {
			return true;
		}
		if (level == io.velradex.dependencies.ch.qos.logback.classic.Level.WARN && logger.isWarnEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * The cast needs the slf4j logger to be a Logback Logger, or it throws ClassCastException.
	 * Passing false makes the logger non-additive, so its events do not also reach its parents'
	 * appenders.
	 */
	public void configureLogger(LoggerContext loggerContext, io.velradex.dependencies.org.slf4j.Logger logger) {
		Logger logbackLogger = (Logger) logger;
		new CustomContextInitilizer().configureLogger(loggerContext, logbackLogger, false);
	}

	/**
	 * Changes only the loggers already in the context's list, root included.
	 */
	public void setLevel(io.velradex.dependencies.ch.qos.logback.classic.Level level) {
		// get Logback Logger
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		List<Logger> loggers = loggerContext.getLoggerList();
		for (Logger logger : loggers) {
			logger.setLevel(level);
		}
	}
	
	public void setLogsOff() {
		setLevel(io.velradex.dependencies.ch.qos.logback.classic.Level.OFF);
	}
	
	public void setLogLevel(String loggerName, Level level) {
		Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
		setLoggerLevel(logger, level);
	}

	public void setLoggerLevel(Logger logger, Level level) {
		logger.setLevel(level);
	}

	/**
	 * Looks the logger up by the class's simple name, not its fully qualified name.
	 */
	public void setLogLevel(Class<?> loggerClass, Level level) {
		Logger logger = (Logger) LoggerFactory.getLogger(loggerClass.getSimpleName());
		setLoggerLevel(logger, level);
	}

	public Level getRootLevel() {
		Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		return root.getLevel();
	}

	/**
	 * Fills the MDC for the calling thread with the values that the %X{pid}, %X{sl} and %X{tid}
	 * parts of the log pattern print.
	 */
	public void configureThreadContext() {
		long pid = JvmProcessIdInfo.get();
		MDC.put("pid", String.valueOf(pid));
		MDC.put("sl", VELRADEX_MARKER);
		MDC.put("tid", new ThreadIdConverter().convert());
	}

	/**
	 * A thread that already has MDC entries keeps them unchanged; only a thread with an empty or
	 * null map gets pid, sl and tid filled in.
	 */
	public void setThreadContext() {
		Map<String, String> contextMap = MDC.getCopyOfContextMap();
		if (contextMap != null && !contextMap.isEmpty()) {
			MDC.setContextMap(contextMap);
		} else {
			configureThreadContext();
		}
	}

	/**
	 * Because CustomContextInitilizer reads the appender through getConsoleAppender, any
	 * configuration done after this call uses the replacement.
	 */
	public void setConsoleAppenderForTestsOnly(ConsoleAppender<ILoggingEvent> testableConsoleAppender) {
		this.consoleAppender = testableConsoleAppender;
	}

	/**
	 * Matches by level name through Level.toLevel, which returns DEBUG for a name it does not
	 * recognise.
	 */
	public static Level mapToLogbackLevel(io.velradex.onpremise.agents.infra.logging.Level slLevel) {
		return Level.toLevel(slLevel.getName());
	}

	/**
	 * Names its thread for easier diagnosis, then uses getAndSet so that only the first hook to
	 * run stops the SLAppender.
	 */
	private Thread createShutdownHook() {
		Thread shutdownHook = new Thread() {
			@Override
			public void run() {
				Thread.currentThread().setName("Logback ShutdownHook");
				
				boolean isAlreadyShutdown = isShutdown.getAndSet(true);
				if(!isAlreadyShutdown) {
					slAppender.stop();
				}
			}
		};

		return shutdownHook;
	}
}
