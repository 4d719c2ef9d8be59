/*
 * Sends the agent's log files through LogsServiceProxy in a single submitLogs call. sendLogs runs
 * submitData, which lists the files in the configured logs folder whose names start with the
 * configured log file name. It sorts them in descending name order, reads each as UTF-8 into a
 * numbered LogFileData, and submits the list. onConfigurationChanged swaps in the new log
 * configuration, which the next listing uses, and forwards the change to the proxy.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogConfiguration;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.LogFileData;
import io.velradex.onpremise.agents.java.agent.core.services.LogsServiceProxy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogFilesManager implements IConfigurationListener
{
	private LogConfiguration logConfiguration;
	private LogsServiceProxy logsServiceProxy;
	private ILogger log;
	
	// Makes sure the log files are sent only once.
	private AtomicBoolean isSending = new AtomicBoolean(false);
	public static final String LOG_READING_ERROR_CONTENT = "Error while trying to read log file";
	
	public LogFilesManager(LogConfiguration logConfiguration, LogsServiceProxy eventsServiceProxy, ILogger log)
	{
		this.logConfiguration = logConfiguration;
		this.logsServiceProxy = eventsServiceProxy;
		this.log = log;
	}
	
	public void sendLogs()
	{
		submitData.execute();
	}
	
	private Procedure submitData = new Procedure()
	{
		@Override
		public void execute() 
		{
			// getAndSet makes the check and the set one atomic step, so of two concurrent callers
			// only the first sees false and goes on.
			boolean isAlreadySending = isSending.getAndSet(true);
			if (isAlreadySending)
			{
				log.info("Already sent log files. No need to send log files again.");
				return;
			}

			// The flag is already set here, so a failure while submitting does not allow a second
			// attempt.
			List<LogFileData> logFiles = readLogs();
			logsServiceProxy.submitLogs(logFiles);	
		}
	};
	
	// Reads the log files whose names start with the configured log file name,
	// in the order returned by getLogFilesSorted().
	protected List<LogFileData> readLogs()
	{
		List<String> sortedLogFiles = getLogFilesSorted();
		List<LogFileData> logFiles = createLogFileDataList(sortedLogFiles); 
		return logFiles;
	}

	private List<LogFileData> createLogFileDataList(List<String> sortedLogFiles) 
	{
		List<LogFileData> logs = new ArrayList<>();
		// Each entry carries the total and its 1-based position: for three files these are 3/1,
		// 3/2 and 3/3.
		int filesSize = sortedLogFiles.size();
		for (int i = 0; i < filesSize; i++)
		{
			String fileAbsolutePath = sortedLogFiles.get(i);
			String fileContent;
			try
			{
				fileContent = FileAndFolderUtils.readFile(fileAbsolutePath, StandardCharsets.UTF_8);
			}
			catch(Exception e)
			{
				// An unreadable file still gets an entry, with this fixed text as its content, so
				// the count and numbering stay unchanged.
				fileContent = LOG_READING_ERROR_CONTENT;
				log.error(LOG_READING_ERROR_CONTENT, e);
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
			
			LogFileData logFileData = new LogFileData(filesSize, i + 1, fileAbsolutePath, fileContent);
			logs.add(logFileData);
		}
		
		return logs;
	}

	/**
	 * Returns the list of log file paths, sorted by name in descending order.
	 */
	private List<String> getLogFilesSorted()
	{
		// Get the list of log files in log folder.
		List<String> logFilesNames = getLogFilesNames();
		
		// Sort them by name, alphabetically biggest first.
		Collections.sort(logFilesNames);
		// An ascending string sort followed by a reverse gives descending order. For example,
		// app.log.2, app.log.10 and app.log sort to app.log, app.log.10, app.log.2 and reverse to
		// app.log.2, app.log.10, app.log.
		Collections.reverse(logFilesNames);		
		
		return logFilesNames;
	}

	private List<String> getLogFilesNames() 
	{
		List<String> logFilesNames = new ArrayList<String>();		
		try
		{
			File logsFolder = new File(logConfiguration.getLogsFolder());
			// listFiles returns null when the folder cannot be listed; the loop then throws, the
			// exception is caught below, and an empty list is returned.
			File []logFiles = logsFolder.listFiles();
			for (File logFile : logFiles)
			{
				if (logFile.getName().startsWith(logConfiguration.getLogFileName()))
				{
					logFilesNames.add(logFile.getAbsolutePath());
				}
			}
		}
		catch(Exception e)
		{
			log.error("Error while trying to read log files. Error:", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
		
		return logFilesNames;
	}
	
	@Override
	public void onConfigurationChanged(ConfigurationData configuration) 
	{
		this.logConfiguration = configuration.getLogConfiguration();
		logsServiceProxy.onConfigurationChanged(configuration);
	}
}
