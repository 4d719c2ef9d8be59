/*
 * Reads the agent's own log files from the configured folder and submits each one to the logs
 * service, at most once per instance. sendLogs first claims an atomic flag and checks the
 * send-on-shutdown setting. readLogs then lists the files whose names start with the configured
 * log file name, orders them, and wraps each file's lines together with its position in the set.
 * sendLogs relies on the log configuration and proxy set by the configuration-taking constructor.
 * Configuration updates replace only the data that supplies the customer, app and lab ids.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogFileData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the agent log files to the backend, at most once.
 */
public class LogFilesManager implements ConfigurationListener {
	
	private static Logger LOG = LogFactory.getLogger(LogFilesManager.class);

	private ConfigurationData configurationData;

	private LogsServiceProxy logsServiceProxy;

	private LogbackLogConfiguration logConfiguration;
	
	/**
	 * The flag is set on the first sendLogs call and never cleared, so every later call returns at
	 * once.
	 */
	private AtomicBoolean isSending = new AtomicBoolean(false);

	public static final String LOG_READING_ERROR_CONTENT = "Error while trying to read log file";

	public LogFilesManager() {
	}

	public LogFilesManager(ConfigurationData configurationData) {
		this.configurationData = configurationData;
		this.logConfiguration = configurationData.getLogConfiguration();
		this.logsServiceProxy = new LogsServiceProxyHandler(configurationData);
	}

	public void sendLogs() {
		// getAndSet claims the flag atomically, so concurrent callers cannot both pass. Because it
		// is claimed before the enabled check, a call made while sending is disabled also blocks
		// all later calls.
		boolean isAlreadySending = isSending.getAndSet(true);
		if (isAlreadySending) {
			LOG.info("Already sent log files. No need to send log files again.");
			return;
		}
		
		if (!logConfiguration.isSendLogsOnShutdown()) {
			LOG.info("submitLogs: sending/logs disabled.");
			return;
		}

		List<LogFileData> logs = readLogs();
		
		if (logs == null || logs.isEmpty()) {
			LOG.info("submitLogs: nothing to send.");
			return;
		}

		for (LogFileData log : logs) {
			logsServiceProxy.sendLogs(configurationData.getCustomerId(), configurationData.getAppName(),
					configurationData.getLabId(), log);

		}
	}

	protected List<LogFileData> readLogs() {
		List<String> sortedLogFiles = getLogFilesSorted();
		return createLogFileDataList(sortedLogFiles);
	}

    private List<LogFileData> createLogFileDataList(List<String> sortedLogFiles) {
        List<LogFileData> logs = new ArrayList<>();

        int filesSize = sortedLogFiles.size();
        for (int i = 0; i < filesSize; i ++) {
            String fileAbsolutePath = sortedLogFiles.get(i);
            List<String> fileContent;
            try {
                // A file that cannot be read still gets an entry whose content is the single error
                // line, so the numbering and the total stay unchanged.
                fileContent = Files.readAllLines(Paths.get(fileAbsolutePath), StandardCharsets.UTF_8);
            } catch (Exception e) {
                fileContent = Arrays.asList(LOG_READING_ERROR_CONTENT);
                LOG.error(LOG_READING_ERROR_CONTENT, e);
            }
            // Each entry records the total and its 1-based position in the order from
            // getLogFilesSorted; for example, three files give positions 1, 2 and 3, each with a
            // total of 3.
            LogFileData logFileData = new LogFileData(filesSize, i+1, fileAbsolutePath, fileContent);
            logs.add(logFileData);
        }
        return logs;
    }

	private List<String> getLogFilesSorted() {
		List<String> logFilesNames = getLogFilesNames();
		// Sorting ascending and then reversing gives descending path order. For agent.log,
		// agent.log.1 and agent.log.2, the result is agent.log.2, agent.log.1, agent.log.
		Collections.sort(logFilesNames);
		Collections.reverse(logFilesNames);

		return logFilesNames;
	}
	
	private List<String> getLogFilesNames() {
	    List<String> logFilesNames = new ArrayList<>();
        try {
            final File logsFolder = new File(logConfiguration.getLogsFolder());
            // listFiles returns null when the folder is missing or not a directory. The loop then
            // throws, and the catch leaves the list empty, so nothing is sent.
            File[] logFiles = logsFolder.listFiles();
            for (File logFile : logFiles) {
                // The prefix match also keeps other files whose names start with the base name.
                // Absolute paths are stored because they are used both for reading and for the
                // sort.
                if (logFile.getName().startsWith(logConfiguration.getLogFileName())) {
                    logFilesNames.add(logFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            LOG.error("Error while trying to read log files. Error:", e);
        }
        return logFilesNames;
	}	

	@Override
	public void onConfigurationChanged(ConfigurationData configuration) {
		LOG.info("configuration was updated");
		configurationData = configuration;
	}
}
