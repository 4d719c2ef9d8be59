/*
 * Resets a Logback LoggerContext and wires the root logger from the shared
 * LogbackLogConfiguration. configureLogger sets the logger's level and additivity, attaches the
 * console, rolling file and SL appenders that the configuration enables, and then sets the thread
 * MDC. The appender instances come from LogbackConfigurator, so each one is set up and started
 * only once and then shared. A logger that already has an appender of the same name does not get a
 * second one. Console and SL output use a plain PatternLayout, and the file uses
 * CustomFilePatternLayout, both with the same pattern.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.BasicConfigurator;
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
	 * Prints the sl MDC marker, an ISO8601 time, the level padded to 5 characters, pid, the thread
	 * name fitted to 12 characters and tid from the MDC, then the caller class abbreviated to 35
	 * characters and the message.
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
	 * Stopping and resetting first removes any appenders and levels from earlier configuration
	 * before the root is wired. The status message goes to the context's status manager, not to
	 * the loggers.
	 */
	@Override
	public void configure(LoggerContext lc) {
		lc.stop();
		lc.reset();
		
		Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
		
		configureLogger(lc, rootLogger, true);

		String statusMsg = String .format("SL-Logging started with %s", LogbackConfigurator.getLogConfiguration());
		addStatus(new InfoStatus(statusMsg, this));
	}

	public void configureLogger(LoggerContext lc, Logger logger, boolean additive) {
		LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
		
		logger.setLevel(LogbackConfigurator.mapToLogbackLevel(logConfig.getLogLevel()));
		logger.setAdditive(additive);

		addConsoleAppender(lc, logger, logConfig);
		addFileAppender(lc, logger, logConfig);
		addSLAppender(lc, logger, logConfig);
		
		LogbackConfigurator.INSTANCE.setThreadContext();
	}

	protected void addConsoleAppender(LoggerContext lc, Logger logger, LogbackLogConfiguration logConfig) {
		// Checking by appender name on this logger keeps repeated configureLogger calls from
		// attaching the console appender twice.
		if (logConfig.isAppendToConsole() && logger.getAppender(CONSOLE_APPENDER) == null) {	
			configureAndStartConsoleAppender(lc);
			logger.addAppender(getConsoleAppender());
		}
	}
	
	protected void addFileAppender(LoggerContext lc, Logger logger, LogbackLogConfiguration logConfig) {
		if (logConfig.isAppendToFile() && logger.getAppender(FILE_APPENDER) == null) {

			configureAndStartFileAppender(lc, logConfig);
			logger.addAppender(getRollingFileAppender());
		}
	}
	
	protected void addSLAppender(LoggerContext lc, Logger logger, LogbackLogConfiguration logConfig) {
		// A send interval of 0 or less leaves the SL appender off. It is configured only if it has
		// not already started, because its instance is shared.
		if (logConfig.getSendIntervalMins() > 0 && logger.getAppender(SL_APPENDER) == null) {
			if(!getSLAppender().isStarted()) {
				getSLAppender().configureAndStart(SL_APPENDER, getEncoder(lc, false), lc);
			}
			logger.addAppender(getSLAppender());
		}
	}
	
	/**
	 * The shared appender keeps whatever context and encoder it was first started with; later
	 * calls only attach it.
	 */
	protected void configureAndStartConsoleAppender(LoggerContext lc) {
		if(!getConsoleAppender().isStarted()) {
			getConsoleAppender().setName(CONSOLE_APPENDER);
			getConsoleAppender().setTarget(SYSOUT);
			getConsoleAppender().setEncoder(getEncoder(lc, false));
			getConsoleAppender().setContext(lc);
			getConsoleAppender().start();
		}
	}

	/**
	 * With a file name of "agent", logs go to the joined path plus ".log" and roll to agent-1.log
	 * through agent-N.log, where N is getFileCount. A roll happens when the file grows past
	 * getLogLimitInMB megabytes.
	 */
	protected void configureAndStartFileAppender(LoggerContext lc, LogbackLogConfiguration logConfig) {
		
		if(!getRollingFileAppender().isStarted()) {
			String fileName = PathUtils.join(logConfig.getLogsFolder(), logConfig.getLogFileName());
			
			getRollingFileAppender().setName(FILE_APPENDER);
			getRollingFileAppender().setFile(fileName + ".log");
			getRollingFileAppender().setContext(lc);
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
			
			// Both policies are started before the appender, so they are ready when the appender
			// starts.
			triggerPolicy.start();
			rollingPolicy.start();
			getRollingFileAppender().setEncoder(getEncoder(lc, true));
			getRollingFileAppender().start();
		}
	}

	/**
	 * Builds a new started encoder on each call, so no encoder is shared between appenders.
	 * fileLayout chooses CustomFilePatternLayout for the file appender and a plain PatternLayout
	 * otherwise.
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
}
