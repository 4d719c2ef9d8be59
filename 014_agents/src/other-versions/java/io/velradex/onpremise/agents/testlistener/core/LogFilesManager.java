/*
 * Collects the agent's own log files and hands each one to the logs service proxy, at most once
 * per instance. sendLogs checks the shutdown-sending flag, then readLogs lists the files in the
 * configured folder whose names start with the configured file name. It orders them by path in
 * descending order and reads each as UTF-8 lines into a LogFileData tagged with its position and
 * the total count. The customer, app and lab ids are taken from the current configuration data at
 * send time.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogFileData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;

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
 * Reads the agent's log files and sends them to the logs service.
 */
public class LogFilesManager implements ConfigurationListener {

    private static Logger LOG = LogFactory.getLogger(LogFilesManager.class);

    private ConfigurationData configurationData;

    private LogsServiceProxy logsServiceProxy;
    private LogbackLogConfiguration logConfiguration;

    private AtomicBoolean isSending = new AtomicBoolean(false);

    public static final String LOG_READING_ERROR_CONTENT = "Error while trying to read log file";

    /**
     * Leaves every field except isSending null, so sendLogs needs an instance built with the other
     * constructor.
     */
    public LogFilesManager() {
    }

    public LogFilesManager(ConfigurationData configurationData) {
        this.configurationData = configurationData;
        this.logConfiguration = configurationData.getLogConfiguration();
        // The log configuration and the proxy are fixed here; later configuration changes do not
        // replace them.
        this.logsServiceProxy = new LogsServiceProxyHandler(configurationData);
    }

    public void sendLogs() {
        // getAndSet claims the send before any check, so only the first call ever proceeds, even
        // when that call then stops because sending is disabled or there are no files.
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

        if ((logs == null) || logs.isEmpty()) {
            LOG.info("submitLogs: nothing to send.");
            return;
        }

        // Files go out in the descending order from getLogFilesSorted, with one proxy call per
        // file.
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
        for (int i = 0; i < filesSize; i++) {
            String fileAbsolutePath = sortedLogFiles.get(i);
            List<String> fileContent;
            try {
                fileContent = Files.readAllLines(Paths.get(fileAbsolutePath), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // An unreadable file, including one with invalid UTF-8, still yields an entry
                // holding a single placeholder line, so the numbering and the total stay
                // consistent.
                fileContent = Arrays.asList(LOG_READING_ERROR_CONTENT);
                LOG.error(LOG_READING_ERROR_CONTENT, e);
            }
            // Positions are 1-based: with three files the entries are 1 of 3, 2 of 3 and 3 of 3.
            LogFileData logFileData = new LogFileData(filesSize, i + 1, fileAbsolutePath, fileContent);
            logs.add(logFileData);
        }
        return logs;
    }

    private List<String> getLogFilesSorted() {
        List<String> logFilesNames = getLogFilesNames();
        // Paths are compared as plain strings, so x.log, x.2 and x.1 come out in that order, and
        // x.10 would land between x.2 and x.1.
        Collections.sort(logFilesNames);// sort by name, then reverse to get descending order
        Collections.reverse(logFilesNames);
        return logFilesNames;
    }

    private List<String> getLogFilesNames() {
        List<String> logFilesNames = new ArrayList<>();

        try {
            File logsFolder = new File(logConfiguration.getLogsFolder());
            // listFiles returns null when the folder is missing or is not a directory; the loop
            // then throws, the catch logs it, and an empty list is returned.
            File[] logFiles = logsFolder.listFiles();
            for (File logFile : logFiles) {
                // Matches on a name prefix only, so any file whose name starts with the configured
                // name is taken, whatever its suffix.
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
        // Only the ids used when sending are refreshed; logConfiguration and logsServiceProxy keep
        // their constructor values.
        this.configurationData = configuration;
    }
}
