/*
 * Holds the process-wide agent object that owns the footprint, event, test-participant, end-test
 * and log-file components and drives their lifecycle. The two-argument getInstance builds it once
 * through AgentManagerFactory. Only when the configuration is enabled does it start each
 * component, push a start event, register a JVM shutdown hook and optionally chain a default
 * uncaught-exception handler. shutdown does its work at most once: it closes the current execution
 * with an end event if none was pushed, then shuts down events before footprints and sends logs.
 * Configuration changes are stored, refresh the static enabled flag and are forwarded to the
 * registered listeners in the order they were added.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.FeaturesData;
import io.velradex.onpremise.agents.java.agent.core.entities.MockData;
import io.velradex.onpremise.agents.java.agent.core.entities.events.AgentStartedEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.ExecutionEndEvent;
import io.velradex.onpremise.agents.java.agent.core.notifiers.ITestParticipantsNotifiersManager;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgentManager implements IConfigurationListener
{
	
	private ICodeCoverageManager codeCoverageManager;
	private StateTracker stateTracker;
	private ConfigurationData configurationData;
	private final FootprintsManager footprintsManager;
	private final EventsManager eventsManager;
	private ILogger log;
	private static AgentManager agentInstance;
	private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;
	private final EndTestSupportManager endTestSupportManager;
	/**
	 * Static, so isEnabled can be read without an instance; the constructor,
	 * onConfigurationChanged and setEnabled all overwrite it.
	 */
	private static boolean enabled;
	private ErrorsManager errorsManager;
	private LogFilesManager logFilesManager;
	private UserMessageHelper userMessageHelper;
	/**
	 * Lets only the first shutdown call, whether from the hook or an explicit call, run the
	 * shutdown sequence.
	 */
	private AtomicBoolean isShutdown = new AtomicBoolean();
	/**
	 * Set by createTestSuiteId; while still null, shutdown pushes no ExecutionEndEvent.
	 */
	private String lastExecutionId = null; 
	private List<IConfigurationListener> listeners = new ArrayList<>();
	
	AgentManager(ConfigurationData configurationData,
			ICodeCoverageManager codeCoverageManager,
			StateTracker stateTracker, 
			FootprintsManager footprintsManager,
			EventsManager eventsManager,
			ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
			EndTestSupportManager endTestSupportManager,
			ErrorsManager errorsManager,
			LogFilesManager logFilesManager,
			ILogger log,
			UserMessageHelper userMessageHelper) {
		
		super();
		this.configurationData = configurationData;
		this.codeCoverageManager = codeCoverageManager;
		this.stateTracker = stateTracker;
		this.footprintsManager = footprintsManager;
		this.eventsManager = eventsManager;
		this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
		this.endTestSupportManager = endTestSupportManager;
		this.errorsManager = errorsManager;
		this.logFilesManager = logFilesManager;
		this.log = log;
		this.userMessageHelper = userMessageHelper;
		// Runs even for a disabled configuration, so building any instance resets the static flag.
		enabled = configurationData.isEnabled();
		// The footprints and events managers are listeners from the start, so they receive
		// configuration changes before anything added later through addListener.
		listeners.addAll(Arrays.asList(this.footprintsManager, eventsManager));
	}

	public ICodeCoverageManager getCodeCoverageManager() {
		return codeCoverageManager;
	}


	public StateTracker getStateTracker() {
		return stateTracker;
	}	
	
	/**
	 * Throws until the two-argument overload has created the instance.
	 */
	public static synchronized AgentManager getInstance() throws IllegalStateException {
		if(agentInstance == null) {
			throw new IllegalStateException("Agent manager is not initialized.");
		}
		
		return agentInstance;
	}
	
	/**
	 * Only the first call's arguments are used; later calls return the existing instance and
	 * ignore config and userMessageHelper.
	 */
	public static synchronized AgentManager getInstance(ConfigurationData config,UserMessageHelper userMessageHelper) 
	{
		if(agentInstance == null) {
			AgentManager agentManager = new AgentManagerFactory().createAgentManager(config, userMessageHelper);
			
			// A disabled agent is still stored but never started, so it has no shutdown hook.
			// Because agentInstance is assigned only after init, a call to the no-argument
			// getInstance made while init runs gets IllegalStateException.
			if(config.isEnabled()) {
				agentManager.init();
			}
			
			agentInstance = agentManager; 
		}
		
		return agentInstance;
	}
	
	/**
	 * A mock suite id takes precedence; otherwise a random UUID string such as "3f2b...-..." is
	 * generated. Either way the id is recorded so shutdown can close that execution.
	 */
	public String createTestSuiteId() {
		MockData mock = this.configurationData.getMock();
		if ( mock != null && mock.getTestSuiteId() != null ) {
			this.lastExecutionId=mock.getTestSuiteId();
			return mock.getTestSuiteId();
		}
		
		UUID uuid = UUID.randomUUID();
		String executionId = uuid.toString();

		this.lastExecutionId=executionId;
		return executionId;
	}
	
	public void pushEvent(BaseEvent event) {
		this.eventsManager.pushEvent(event);
	}
	
	public ConfigurationData getConfig() {
		return this.configurationData;
	}
	
	/**
	 * Components are started before AgentStartedEvent is pushed, so the events manager is already
	 * running when it receives the event.
	 */
	private void init() {
		log.info("Initializing...");
		
		this.footprintsManager.start();
		this.testParticipantsNotifiersManager.start();
		this.eventsManager.start();
		this.endTestSupportManager.start();
		pushEvent(new AgentStartedEvent());
		Runtime.getRuntime().addShutdownHook(createShutdownHook());
		trySetGeneralExceptionHandler();
		
		log.info("Initialized!");
	}

	/**
	 * Flushes events first, then footprints.
	 */
	public void sendAll() {
		this.eventsManager.sendAll();
		this.footprintsManager.sendAll();
	}
	
	/**
	 * getAndSet(true) returns false only for the first caller. A second caller returns early but
	 * still passes through the finally block, so log.dispose runs on every call.
	 */
	public void shutdown() {
		try {
			boolean isAlreadyShutdown = this.isShutdown.getAndSet(true);
			if ( isAlreadyShutdown ) {
				return;
			}
			
			log.info("AgentManager.shutdown - Starting shutdown sequence.");
			
			// The end event is pushed only when none was pushed yet and a suite id was created;
			// otherwise shutdown goes straight to shutting down the components.
			if(! this.eventsManager.isExecutionEndPushed() )
			{
				if ( lastExecutionId != null ) {
					pushEvent(ExecutionEndEvent.create(lastExecutionId));
				}	
			}

			// Events are shut down before footprints, and logs are sent last so they include the
			// shutdown messages.
			this.eventsManager.shutDown();
			this.footprintsManager.shutDown();
			logFilesManager.sendLogs();
			
			this.userMessageHelper.println("Done.");
		}
		catch(Exception e)
		{
			log.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
		}
		finally {
			log.dispose();
		}
	}

	private Thread createShutdownHook() {
		
		Thread shutdownHook = new Thread() {
			public void run() {
				shutdown();	
			}
			
		};
		return shutdownHook;
	}
	
	private void trySetGeneralExceptionHandler() 
	{		
		FeaturesData featuresData = this.configurationData.getFeaturesData();
		if (featuresData.isAddDefaultExceptionHandler()) {
			UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		    Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
		}
	}
	
	/**
	 * previousExceptionHandler is captured so the new handler keeps whatever handler was installed
	 * before it, and may be null.
	 */
	private UncaughtExceptionHandler createGlobalErrorHandler(UncaughtExceptionHandler previousExceptionHandler) {	
		UncaughtExceptionHandler globalErrorHandler = new UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// Logs first, then delegates to the earlier handler, then records the error. It
				// uses the ErrorsManager singleton rather than the errorsManager field, so
				// setErrorsManager does not change where this error goes.
				log.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId() + ", Thread Name:" + t.getName() + ", Error:", e);
				
				if ( previousExceptionHandler != null ) {
					previousExceptionHandler.uncaughtException(t, e);
				}
				
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
		};
		return globalErrorHandler;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		AgentManager.enabled = enabled;
	}

	public void addListener(IConfigurationListener listener)
	{
		listeners.add(listener);
	}
	
	public ErrorsManager getErrorsManager() {
		return errorsManager;
	}

	public void setErrorsManager(ErrorsManager errorsManager) {
		this.errorsManager = errorsManager;
	}

	@Override
	public void onConfigurationChanged(ConfigurationData configuration) {
		log.info("Configuration changed event fired");

		this.configurationData = configuration;
		AgentManager.enabled = this.configurationData.isEnabled();

		for (IConfigurationListener listener : listeners) {
			if (listener != null) {
				listener.onConfigurationChanged(configurationData);
			}
		}
	}
}
