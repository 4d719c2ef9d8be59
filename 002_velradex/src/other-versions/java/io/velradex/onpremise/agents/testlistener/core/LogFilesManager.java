/*
 * Uploads the agent's own log files. sendLogs lists the files in the configured logs folder whose
 * names start with the configured file name, puts their absolute paths in descending order, and
 * reads each as UTF-8 lines. It sends each file with its 1-based position and the total count
 * through LogsServiceProxy, together with the customer, app and lab ids. isSending makes the
 * upload one-shot per instance.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logs.config.LogConfiguration;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogFileData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogFilesManager implements IConfigurationListener {
    private static Logger LOG = LogFactory.getLogger(LogFilesManager.class);

    private ConfigurationData configurationData;
    private LogsServiceProxy logsServiceProxy;
    private LogConfiguration logConfiguration;
    /**
     * Never set back to false, so sendLogs works at most once per instance; a call that stops
     * because sending is disabled or no file is found still uses up that one chance.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    public final static String LOG_READING_ERROR_CONTENT = "Error while trying to read log file";

    /**
     * Leaves the configuration, log settings and proxy null.
     */
    public LogFilesManager() {
    }

    public LogFilesManager(ConfigurationData configurationData) {
        this.configurationData = configurationData;
        // Log settings are read once here; onConfigurationChanged swaps only configurationData, so
        // later sends use new ids but the same folder, prefix and send-on-shutdown setting.
        this.logConfiguration = configurationData.getLogConfiguration();
        this.logsServiceProxy = new LogsServiceProxyHandler(configurationData);
    }

    public void sendLogs() {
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
            logsServiceProxy.sendLogs(this.configurationData.getCustomerId(), this.configurationData.getAppName(), this.configurationData.getLabId(), log);
        }
    }

    protected List<LogFileData> readLogs() {
        List<String> sortedLogFiles = getLogFilesSorted();
        return createLogFileDataList(sortedLogFiles);
    }

    private List<LogFileData> createLogFileDataList(List<String> sortedLogFiles) {
        List<LogFileData> logs = new ArrayList<>();
        int filesSize = sortedLogFiles.size();
        for (int i = 0; i < filesSize; i++) {
            String fileAbsolutePath = sortedLogFiles.get(i);
            List<String> fileContent;
            try {
                fileContent = Files.readAllLines(Paths.get(fileAbsolutePath), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // An unreadable file still yields an entry with a one-line placeholder, so the
                // positions run 1..n with no gaps.
                fileContent = Arrays.asList(LOG_READING_ERROR_CONTENT);
                LOG.error(LOG_READING_ERROR_CONTENT, e);
            }
            // Example: three files give (3, 1, path), (3, 2, path) and (3, 3, path).
            LogFileData logFileData = new LogFileData(filesSize, i + 1, fileAbsolutePath, fileContent);
            logs.add(logFileData);
        }
        return logs;
    }

    private List<String> getLogFilesSorted() {
        List<String> logFilesNames = getLogFilesNames();
        Collections.sort(logFilesNames);
        // Ascending sort then reverse gives descending path order: app.log, app.log.1, app.log.2
        // become app.log.2, app.log.1, app.log.
        Collections.reverse(logFilesNames);
        return logFilesNames;
    }

    private List<String> getLogFilesNames() {
        List<String> logFilesNames = new ArrayList<>();
        try {
            File logsFolder = new File(logConfiguration.getLogsFolder());
            // listFiles returns null for a missing folder or a path that is not a directory; the
            // loop's NullPointerException is then caught below and an empty list comes back, which
            // sendLogs reports as nothing to send.
            File[] logFiles = logsFolder.listFiles();
            for (File logFile : logFiles) {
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
        this.configurationData = configuration;
    }
}
