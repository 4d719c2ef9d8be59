/*
 * Builds an AgentManager and its whole component graph from one ConfigurationData.
 * createAgentManager takes the ErrorsManager singleton and creates one code coverage manager and
 * one StateTracker, which are shared by the footprints manager, the participant notifiers and
 * end-test support. It then builds the footprint and event pipelines, each as a queue, a service
 * proxy and a queue sender with its own Watchdog. Every proxy and the end-test manager get a fresh
 * JsonClient, and every Watchdog gets its own single-thread daemon scheduler, so nothing network-
 * or thread-related is shared between components. Feature flags select LogFilesManagerIdle or
 * NullableTestParticipantNotifierManager when sending logs or notifying participants is turned
 * off. Nothing here starts any component; starting happens later in AgentManager.init.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ChunksProcessor;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.signatures.LineNamingHelper;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.FeaturesData;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;
import io.velradex.onpremise.agents.java.agent.core.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.java.agent.core.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.java.agent.core.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.java.agent.core.services.EventQueueSender;
import io.velradex.onpremise.agents.java.agent.core.services.EventsServiceProxy;
import io.velradex.onpremise.agents.java.agent.core.services.FootprintsQueueSender;
import io.velradex.onpremise.agents.java.agent.core.services.FootprintsServiceProxy;
import io.velradex.onpremise.agents.java.agent.core.services.LogsServiceProxy;
import io.velradex.onpremise.agents.java.agent.core.services.TestStateTrackerProxy;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class AgentManagerFactory {

	/**
	 * Each component gets a logger named after itself, obtained through
	 * LogFactory.INSTANCE.getLoggerSafe.
	 */
	ILogger createLog(String name) {
		return LogFactory.INSTANCE.getLoggerSafe(name);
	}
	
	ICodeCoverageManager createCodeCoverageManager(FeaturesData featuresData) {
		ILogger log = createLog("CodeCoverageManager");
		// The extended-footprints feature flag is fixed here, when the manager is constructed.
		ICodeCoverageManager codeCoverageManager = new CodeCoverageManager(log, featuresData.getEnableExtendedFootprints());
		return codeCoverageManager;
	}
	
	StateTracker createStateTracker(ConfigurationData config) {
		ILogger log = createLog("StateTracker");
		
		StateTracker stateTracker;
		// The configured initial color is used only when useInitialColor is set; otherwise the
		// tracker starts with null.
		if ( config.getUseInitialColor() ) {
			stateTracker = new StateTracker(log, config.getInitialColor());
		} else {
			stateTracker = new StateTracker(log, null);
		}
		
		return stateTracker;
	}
	
	EventsServiceProxy createEventsServiceProxy(ConfigurationData config, ErrorsManager errorsManager) {
		ILogger log=createLog("EventsServiceProxy");
		// Each proxy receives its own JsonClient built from the same configuration; clients are
		// not shared between proxies.
		JsonClient jsonClient = createJsonClient(config);
		EventsServiceProxy client = getEventsServiceProxy(config, log, jsonClient, errorsManager);
		return client;
	}

	private LogsServiceProxy createLogsServiceProxy(ConfigurationData config, ErrorsManager errorsManager) {
		ILogger log=createLog("LogsServiceProxy");
		JsonClient jsonClient = createJsonClient(config);
		return new LogsServiceProxy(config, log, jsonClient, errorsManager);
	}

	private EventsServiceProxy getEventsServiceProxy(ConfigurationData config, ILogger log, JsonClient jsonClient, ErrorsManager errorsManager) {
		return new EventsServiceProxy(config, log, jsonClient, errorsManager);
	}

	FootprintsServiceProxy createFootprintsServiceProxy(ConfigurationData config, ErrorsManager errorsManager) {
		ILogger log=createLog("FootprintsServiceProxy");
		JsonClient jsonClient = createJsonClient(config);
		FootprintsServiceProxy client = getFootprintsServiceProxy(config, log, jsonClient, errorsManager);
		return client;
	}

	private FootprintsServiceProxy getFootprintsServiceProxy(ConfigurationData config, ILogger log, JsonClient jsonClient, ErrorsManager errorsManager) {
		// A new LineNamingHelper is created for each footprints proxy.
		LineNamingHelper lineNamingHelper = new LineNamingHelper();
		return new FootprintsServiceProxy(config, log, jsonClient,errorsManager ,lineNamingHelper);
	}
		
	JsonClient createJsonClient(ConfigurationData config) {
		JsonClient jsonClient = new JsonClient();
		// Compression is only ever switched on here; when the flag is false the JsonClient keeps
		// its own default.
		if ( config.getFeaturesData().getCompressRequests() ) {
			jsonClient.setCompressRequests(true);
		}
		
		// Only whether a proxy is configured is passed on, as a boolean; the proxy settings
		// themselves are not handed to JsonClient here.
		if ( config.getProxy() != null ) {
			jsonClient.setUseProxy(true);
		}
		
		jsonClient.setLoggerFactory(LogFactory.INSTANCE);
		return jsonClient;
	}
	
	/**
	 * The queue's enabled state and capacity are copied from the configuration once, at creation.
	 */
	FootprintsQueue createFootprintsQueue(ConfigurationData config) {
		FootprintsQueue footprintsQueue = new FootprintsQueue();
		footprintsQueue.setEnabled(config.isEnabled());
		footprintsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
		return footprintsQueue;
	}
	
	/**
	 * Uses the same enabled flag and maxItemsInQueue as the footprints queue, so both queues share
	 * one capacity setting.
	 */
	EventsQueue createEventsQueue(ConfigurationData config) {
		EventsQueue eventsQueue = new EventsQueue();
		eventsQueue.setEnabled(config.isEnabled());
		eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
		return eventsQueue;
	}
	
	Watchdog createWatchdog(ConfigurationData config) {
		// intValue truncates any fraction, so an interval of 2.9 would become 2; a null interval
		// fails here with NullPointerException.
		return createWatchdog(config.getInterval().intValue());
	}
	
	public Watchdog createWatchdog(int interval) {
		// Every call creates a new scheduler, so each Watchdog runs on its own thread.
		ScheduledExecutorService scheduledExecutor = createScheduledExecutorServiceWithDaemonThreads();		
		Watchdog watchdog = new Watchdog(scheduledExecutor, interval);
		return watchdog;
	}

	ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled, 
			List<ParticipantInfo> participants,
			StateTracker stateTracker) {
		
		// When disabled, the participants list and state tracker are not used at all.
		if ( !isNotifierManagerEnabled) {
			return  new NullableTestParticipantNotifierManager();
		}
				
		ILogger logger = createLog("TestParticipantsNotifiersManager");
		return new TestParticipantsNotifiersManager(logger, participants, stateTracker);			
	}

	/**
	 * One thread per scheduler. Threads come from the default factory and are then marked daemon,
	 * so a pending watchdog never keeps the JVM from exiting.
	 */
	ScheduledExecutorService createScheduledExecutorServiceWithDaemonThreads() {
		ScheduledExecutorService scheduledExecutorService = Executors
		.newScheduledThreadPool(1,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = Executors.defaultThreadFactory().newThread(runnable);
						thread.setDaemon(true);			
						return thread;
					}
				});
		return scheduledExecutorService;
	}
	
	ChunksProcessor createChunksProcessor(int chunkSize) {
		return new ChunksProcessor(chunkSize);		
	}
	
	FootprintsQueueSender createFootprintsQueueSender(ConfigurationData configuration, 
			FootprintsQueue footprintsQueue, 			
			FootprintsServiceProxy footprintsServiceClient, ErrorsManager errorsManager) {
		// The sender gets its own Watchdog, separate from the one the footprints manager uses to
		// send current footprints.
		Watchdog watchdog = createWatchdog(configuration);
		ILogger logger = createLog("FootprintsQueueSender");
		// footprintsChunkSize sets the chunk size the ChunksProcessor is built with, and the
		// processor goes to the footprints sender only; the events sender gets none.
		ChunksProcessor chunksProcessor = createChunksProcessor(configuration.getFootprintsChunkSize());	
		
		return new FootprintsQueueSender(footprintsQueue, footprintsServiceClient, watchdog, logger, chunksProcessor,errorsManager);
	}
	
	EventQueueSender createEventsQueueSender(ConfigurationData configuration, 
			EventsQueue eventsQueue, 			
			EventsServiceProxy eventsServiceProxy, ErrorsManager errorsManager) {
		Watchdog watchdog = createWatchdog(configuration);
		ILogger logger = createLog("EventQueueSender");	
	
		return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog, logger, errorsManager);
	}	
	
	FootprintsManager createFootprintsManager(ConfigurationData configuration, StateTracker stateTracker, ICodeCoverageManager codeCoverageManager, ErrorsManager errorsManager, UserMessageHelper userMessageHelper) {

		FootprintsQueue footprintsQueue = createFootprintsQueue(configuration);	
		FootprintsServiceProxy footprintsServiceProxy = createFootprintsServiceProxy(configuration, errorsManager);
		FootprintsQueueSender footprintsQueueSender = createFootprintsQueueSender(configuration, footprintsQueue, footprintsServiceProxy, errorsManager); 
		// This second Watchdog is distinct from the sender's, so the footprints pipeline runs two
		// scheduler threads.
		Watchdog sendCurrentFootprintsWatchdog = createWatchdog(configuration);

		// Builds another JsonClient, in addition to the one inside the footprints proxy.
		TestStateTrackerProxy testStateTrackerProxy = createTestStateTrackerProxy(configuration,errorsManager);

		ILogger logger = createLog("FootprintsManager");		
		
		return new FootprintsManager(
				footprintsQueue,
				footprintsQueueSender,
				sendCurrentFootprintsWatchdog,
				stateTracker,
				codeCoverageManager,
				configuration,
				logger,
				userMessageHelper,
				testStateTrackerProxy
				);
	}

	private TestStateTrackerProxy createTestStateTrackerProxy(ConfigurationData configuration, ErrorsManager errorsManager) {
		JsonClient jsonClient = createJsonClient(configuration);
		ILogger logger = createLog("TestStateTrackerProxy");		
		return new TestStateTrackerProxy(configuration, jsonClient, logger,errorsManager);		
	}

	LogFilesManager createLogFilesManager(ConfigurationData configuration,ErrorsManager errorsManager) {

		// The proxy and its JsonClient are built only when sending logs is enabled. The manager's
		// logger is also named "LogsServiceProxy", so its messages share that name with the
		// proxy's.
		if ( configuration.getFeaturesData().isEnableSendLogs() ) {
			LogsServiceProxy logsServiceProxy = createLogsServiceProxy(configuration,errorsManager);
			ILogger logger = createLog("LogsServiceProxy");		
			return new LogFilesManager(configuration.getLogConfiguration(), logsServiceProxy, logger);
		}

		return new LogFilesManagerIdle();
	}
	
	EventsManager createEventsManager(ConfigurationData configuration, ErrorsManager errorsManager, UserMessageHelper userMessageHelper) {

		EventsQueue eventsQueue = createEventsQueue(configuration);	
		EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration,errorsManager);
		EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy, errorsManager); 

		ILogger logger = createLog("EventsManager");		
		
		return new EventsManager(
				eventsQueue,
				eventQueueSender,
				logger,
				userMessageHelper);
	}

	EndTestSupportManager createTestEndSupportManager(ConfigurationData configuration, StateTracker stateTracker, ErrorsManager errorsManager) {
		FeaturesData featuresData = configuration.getFeaturesData();
		// End-test support is always constructed; the flag is passed in rather than used to pick
		// another implementation.
		boolean enableSupport = featuresData.isEnableTestEndSupport(); 
		// This Watchdog uses endTestSupportInterval, not the general interval used by the queue
		// senders.
		Watchdog watchdog = createWatchdog(configuration.getEndTestSupportInterval().intValue());
		ILogger logger = createLog("EndTestSupportManager");		
		JsonClient jsonClient = createJsonClient(configuration);		
		
		return new EndTestSupportManager(
				watchdog,
				stateTracker,
				configuration,
				enableSupport,
				jsonClient,
				logger,
				errorsManager);
	}
	
	public AgentManager createAgentManager(ConfigurationData configuration,UserMessageHelper userMessageHelper) {
		// The state tracker must exist before the footprints manager, notifier manager and
		// end-test manager, which all receive the same instance.
		ErrorsManager errorsManager = ErrorsManager.getInstance();
		ICodeCoverageManager codeCoverageManager = createCodeCoverageManager(configuration.getFeaturesData());
		StateTracker stateTracker = createStateTracker(configuration);
		
		FootprintsManager footprintsManager = createFootprintsManager(configuration, stateTracker, codeCoverageManager, errorsManager, userMessageHelper);
		// The events pipeline is independent of the footprints pipeline, so the order of these two
		// calls does not affect the objects they produce.
		EventsManager eventsManager = createEventsManager(configuration, errorsManager, userMessageHelper);
		LogFilesManager logFilesManager = createLogFilesManager(configuration, errorsManager);
		
		ITestParticipantsNotifiersManager testParticipantsNotifiersManager = createTestParticipantsNotifiersManager(
				configuration.getFeaturesData().isEnableTestParticipantNotifier(),
				configuration.getTestParticipants(),
				stateTracker);
		
		EndTestSupportManager endTestSupportManager = createTestEndSupportManager(configuration, stateTracker, errorsManager);
		ILogger log = createLog("AgentManager");
		
		AgentManager agentManager = new AgentManager(
				configuration,
				codeCoverageManager,
				stateTracker, 
				footprintsManager, 
				eventsManager,
				testParticipantsNotifiersManager,
				endTestSupportManager,
				errorsManager,
				logFilesManager,
				log,
				userMessageHelper);
		return agentManager;
	}
}
