/*
 * Builds the agent's logback setup. configure stops and resets the given LoggerContext, then
 * attaches to the root logger the console, rolling-file and SL appenders that the log
 * configuration enables. The appender instances come from LogbackConfigurator and are configured
 * and started only while not yet started. Later configureLogger calls for other loggers therefore
 * reuse the same running instances, and appender names keep any single logger from getting the
 * same one twice. After setup, a status message with version, agent id and configuration is added
 * to the context.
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
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;

/**
 * Class used to initialize a logger context
 *
 */
@SuppressWarnings("unchecked")
public class CustomContextInitilizer extends BasicConfigurator{

	/**
	 * Appender names, looked up on a logger to detect one already attached.
	 */
	public static final String CONSOLE_APPENDER = "Console";
	public static final String FILE_APPENDER    = "File";
	public static final String SL_APPENDER      = "SLLog";

	//----------------------------------- CUSTOM APPENDERS --------------------------------------
	private RollingFileAppender<ILoggingEvent> getRollingFileAppender() {
		 return LogbackConfigurator.getRollingFileAppender();
	}

	private ConsoleAppender<ILoggingEvent> getConsoleAppender() {
		return LogbackConfigurator.getConsoleAppender();
	}

	private SLAppender getSLAppender() {
		return LogbackConfigurator.getSLAppender();
	}

	private static final String SYSOUT = "System.out";
	/**
	 * Logback pattern with MDC keys sl, pid and tid; the level padded to 5 chars; the thread name
	 * padded or cut to 12; and the class name abbreviated to about 35 chars.
	 */
	private static final String PATTERN_FMT_FULL = "[%X{sl}] %d{ISO8601} %-5p [%X{pid}|%-12.12t|%X{tid}] %C{35} : %m%n";

	public static final String LOGGER_START_MESSAGE_FMT =
    		"SL-Logging for Agent [version='%s'] [AgentID='%s'] started with configuration: %s";

	@Override
	public void configure(LoggerContext lc) {
		// Stopping and resetting drops any previously installed appenders and logger settings
		// before the root logger is rebuilt.
		lc.stop();
		lc.reset();
		Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
		configureLogger(lc, rootLogger, true);

		String statusMsg = String.format(LOGGER_START_MESSAGE_FMT, DefaultEnvironmentInfo.getAgentVersion(),
                AgentId.getAgentId(), LogbackConfigurator.getLogConfiguration());
		addStatus(new InfoStatus(statusMsg, this));
	}

	public void configureLogger(LoggerContext lc, Logger logger, boolean additive){
		LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();

		logger.setLevel(LogbackConfigurator.mapToLogbackLevel(logConfig.getLogLevel()));
		logger.setAdditive(additive); /* set to true if root should log too */
		addConsoleAppender(lc, logger, logConfig);
		addFileAppender(lc, logger, logConfig);
		addSLAppender(lc, logger, logConfig);
		// Runs after the appenders are attached and applies the configurator's thread context.
		LogbackConfigurator.INSTANCE.setThreadContext();
	}

	protected void addConsoleAppender(LoggerContext lc, Logger logger,
			LogbackLogConfiguration logConfig) {
		// Returns early when console output is off, or when this logger already holds an appender
		// named Console, so repeated calls do not duplicate output.
		if (!logConfig.isAppendToConsole() || logger.getAppender(CONSOLE_APPENDER) != null) {
			return;
		}

		configureAndStartConsoleAppender(lc);
		logger.addAppender(getConsoleAppender());
	}

	protected void addFileAppender(LoggerContext lc, Logger logger,
			LogbackLogConfiguration logConfig) {
		if (!logConfig.isAppendToFile() || logger.getAppender(FILE_APPENDER) != null) {
			return;
		}

		configureAndStartFileAppender(lc, logConfig);
		logger.addAppender(getRollingFileAppender());
	}

	protected void addSLAppender(LoggerContext lc, Logger logger,
			LogbackLogConfiguration logConfig) {
		// The SL appender is switched on by a positive send interval rather than a flag; an
		// interval of 0 or less disables it.
		if (logConfig.getSendIntervalMins() <= 0 || logger.getAppender(SL_APPENDER) != null) {
			return;
		}

		// The shared SL appender is configured only on first use; later loggers just attach the
		// running instance.
		if (!getSLAppender().isStarted()) {
			getSLAppender().configureAndStart(SL_APPENDER, getEncoder(lc, false), lc);
		}
		logger.addAppender(getSLAppender());
	}

	protected void configureAndStartConsoleAppender(LoggerContext lc) {
		if (!getConsoleAppender().isStarted()) {
			getConsoleAppender().setName(CONSOLE_APPENDER);
			getConsoleAppender().setTarget(SYSOUT);
			getConsoleAppender().setEncoder(getEncoder(lc, false));
			getConsoleAppender().setContext(lc);
			getConsoleAppender().start();
		}
	}

	protected void configureAndStartFileAppender(LoggerContext lc, LogbackLogConfiguration logConfig) {
		if (!getRollingFileAppender().isStarted()) {
			// Example: folder "logs" and name "agent" give logs/agent.log, rolled to agent-1.log
			// through agent-N.log, where N is the file count. Rolling is triggered at the MB
			// limit, so 10 becomes "10MB".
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

			SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
			triggerPolicy.setMaxFileSize(FileSize.valueOf(logConfig.getLogLimitInMB() + "MB"));
			getRollingFileAppender().setTriggeringPolicy(triggerPolicy);

			// Both policies are started before the appender itself is started.
			triggerPolicy.start();
			rollingPolicy.start();

			getRollingFileAppender().setEncoder(getEncoder(lc, true));
			getRollingFileAppender().start();
		}
	}

	protected Encoder<ILoggingEvent> getEncoder(LoggerContext loggerContext, boolean fileLayout) {
		LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<ILoggingEvent>();
		// Only the file appender uses CustomFilePatternLayout; the console and SL encoders use a
		// plain PatternLayout with the same pattern.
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
