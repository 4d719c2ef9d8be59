/*
 * Coordinates the test listener agent as one process-wide instance built from a
 * ConfigurationManager. The factory builds the collaborators, and the constructor wires the test
 * execution controller and the footprints controller, which is chosen by the v6 and anonymous
 * flags. It also registers itself, the footprints controller and the events manager as
 * configuration listeners. init() installs a shutdown hook and, if enabled, a global
 * uncaught-exception handler. start() starts the parts in a fixed order. shutdown() runs once,
 * stops them and always stops logging at the end. Configuration updates replace the held data,
 * refresh the static enabled flag and report mute or unmute changes.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationListener;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Getter;
import lombok.Setter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgentManager implements ConfigurationListener {

	private static Logger LOG = LogFactory.getLogger(AgentManager.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	/**
	 * Static, so isEnabled() can be checked without an instance; it is refreshed from the
	 * constructor and from each configuration update.
	 */
	private static boolean enabled;

	private static AgentManager agentInstance;
	/**
	 * Guards shutdown() so that the hook and any explicit call run the sequence only once.
	 */
	private AtomicBoolean isShutdown = new AtomicBoolean(); 
	
	private ConfigurationManager configurationManager;
	
	private final @Getter FootprintsControllerApi footprintsController;
	private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;
	private LogFilesManager logFilesManager;
	private @Getter CodeCoverageManager codeCoverageManager;
	private @Getter@Setter ConfigurationData configurationData;
	private @Setter TestExecutionController testExecutionController;
	
	public static synchronized AgentManager getInstance(ConfigurationManager configurationManager) {
		// Only the first call builds and initializes the instance; later calls return it and
		// ignore their argument.
		if (agentInstance == null) {
			agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);
			agentInstance.init();
		}
		return agentInstance;
	}


	/**
	 * Throws until the other overload has created the instance, so the static helpers below depend
	 * on that call.
	 */
	public static synchronized AgentManager getInstance() throws IllegalStateException {
		if (agentInstance == null) {
			throw new IllegalStateException("Agent manager is not initialized.");
		}
		return agentInstance;
	}

	public AgentManager(CodeCoverageManager codeCoverageManager,
			TestIdTracker testIdTracker,
			EventsManager eventsManager,
			ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
			LogFilesManager logFilesManager,
			ConfigurationManager configurationManager
			) {
		this.configurationData = configurationManager.getConfigurationData();
		this.codeCoverageManager = codeCoverageManager;
		this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
		this.logFilesManager = logFilesManager;
		AgentManager.enabled = configurationData.isEnabled();
		this.configurationManager = configurationManager;
		
		// Controls the flow of an automation execution
		this.testExecutionController = new TestExecutionController(eventsManager, testIdTracker, configurationData);
		
		// Controls the flow of footprints senders/queue/watchdogs...
		this.footprintsController = getFootprintsControllerProvider(configurationData, testIdTracker).create(codeCoverageManager, configurationData);
		
		// Registers the listeners so that remote configuration updates reach this manager, the
		// footprints controller and the events manager.
		configurationManager.addListeners(Arrays.asList(this, footprintsController, eventsManager));
	}

	public void start() {
		this.testExecutionController.start();
		// The remote configuration polling starts after the test execution controller and before
		// footprints and participant notifiers.
		this.configurationManager.startRemoteConfigHandler();
		this.footprintsController.start();
		this.testParticipantsNotifiersManager.start();

		LOG.info("Agent started");
	}

	private void init() {
		LOG.info("Initializing...");
		Runtime.getRuntime().addShutdownHook(createShutdownHook());
		trySetGeneralExceptionHandler();
        LOG.info("Initialization done");
	}

	public static TestExecutionController getTestExecutionController(){
		return getInstance().testExecutionController;
	}
	
	public static TIAManager.TestSelectionStatus getTestSelectionStatus() {
		return getInstance().testExecutionController.getTestSelectionStatus();
	}
	
	public String getCurrentTestIdentifier(){
		return testExecutionController.getCurrentTestIdentifier();
	}

	public TIAManager getTiaManager(){
		return testExecutionController.getTiaManager(); 
	}
	
	public void sendAll(){
		testExecutionController.sendAllEvents();
		footprintsController.sendAll();
	}

	public void shutdown() {
		try{
			LogFactory.getLogManager().setThreadContext();
			// getAndSet returns the old value, so only the first caller goes on; a later caller
			// returns early, but the finally block still stops Logback.
			boolean isAlreadyShutdown = isShutdown.getAndSet(true);
			if (isAlreadyShutdown) {
				LOG.info("Shutdown was already done, skip shutdown() hook");
				return;
			}
			LOG.info("AgentManager.shutdown - Starting shutdown sequence.");
			InstrumentationMonitor.INSTANCE.notifySummary();
			// Shutdown stops footprints first, then configuration polling, then test execution,
			// and then uploads the log files.
			footprintsController.shutDown();

			if(configurationManager != null) {
				configurationManager.shutDown();
			}

			testExecutionController.shutDown();
			logFilesManager.sendLogs();
			AgentLifeCycle.notifyShutdown();
			if(SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown")){
				StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
			}

			CONSOLE_LOG.status("Done.");

		} catch (Exception e) {
			LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
		}
		finally {
			LogbackLogManager.stop();
		}
	}
	
	private Thread createShutdownHook() {
		Thread shutdownHook = new Thread() {
			@Override
			public void run() {
				Thread.currentThread().setName("ShutdownHook");
				shutdown();
			}
		};
		return shutdownHook;
	}
	
	private void trySetGeneralExceptionHandler() {
		
		FeaturesData featuresData = configurationData.getFeaturesData();
		
		// The global handler is installed only when the feature flag is on; otherwise the JVM's
		// existing default handler stays in place.
		if(featuresData.getAddDefaultExceptionHandler()) {
			
			Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(); 
			Thread.UncaughtExceptionHandler globalErrorHandler = createGlobalErrorHandler(previousExceptionHandler);

			// Add the global handler. It will be called anytime a thread dies due to some
			// uncaught exception.
			Thread.setDefaultUncaughtExceptionHandler(globalErrorHandler);
		}
	}

	private Thread.UncaughtExceptionHandler createGlobalErrorHandler(Thread.UncaughtExceptionHandler previousExceptionHandler) {
		Thread.UncaughtExceptionHandler globalErrorHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId() + ", Thread Name:"
						+ t.getName() + ", Error:", e);
				// The handler logs the error and then hands it to any previous default handler, so
				// the earlier behaviour is kept, and then records it with ErrorsManager.
				if (previousExceptionHandler != null) {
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

	// Configuration change handlers
	@Override
	public void onConfigurationChanged(ConfigurationData configuration) {
			LOG.info("configuration was updated");

			// The previous footprints setting is read before the field is replaced, so that the
			// two values can be compared.
			boolean withFootprintsBefore = configurationData.isSendFootprints();
			
			this.configurationData = configuration;			
			AgentManager.enabled = configurationData.isEnabled();			
			
			if(withFootprintsBefore != configurationData.isSendFootprints()) {
				// Example: sendFootprints going from true to false raises AGENT_MUTED, false to
				// true raises AGENT_UNMUTED, and no change raises nothing.
				AgentEventCode eventCode = (withFootprintsBefore ? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED);
				AgentLifeCycle.notifyEvent(eventCode);
			}
	}

	public void disableShutdownForTests() {
		// Marking the manager as already shut down makes later shutdown() calls return early.
		this.isShutdown.set(true);
	}
	
	public static void setInstanceForTestsOnly(AgentManager instance) {
		agentInstance = instance;
	}
	
	protected FootprintsControllerProviders.FootprintsControllerProvider<?> getFootprintsControllerProvider(ConfigurationData configuration, TestIdTracker testIdTracker) {
		FootprintsControllerProviders.FootprintsControllerProvider<?> provider = null;
		// With v6 off, the footprints-manager provider is used. With v6 on and an anonymous
		// execution, the anonymous provider is used. Otherwise the colored provider gets the test
		// id tracker.
		if (!configuration.getFootprintsSettings().isFootprintsEnableV6()) {
			provider = new FootprintsControllerProviders.FootprintsManagerProvider(testIdTracker);
		} else if (configuration.isAnonymousExecution()) {
			provider = new FootprintsControllerProviders.AnonymousFootprintsControllerProvider();
		} else {
			provider = new FootprintsControllerProviders.ColoredFootprintsControllerProvider(testIdTracker);
		}
		
		return provider;
	}
 }
