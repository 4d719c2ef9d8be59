/*
 * Holds the agent's single process-wide manager, built by the factory and then initialized, and
 * ties its component managers together. getInstance with configuration creates it once and runs
 * init, which registers a JVM shutdown hook, may install a default uncaught-exception handler, and
 * builds the API analytics manager. start then starts remote configuration handling and each
 * manager, and needs init to have run because the analytics manager is only created there.
 * Configuration changes come in through the configuration manager and are passed on to the
 * footprints and events managers and to any listener added later. shutdown does its work at most
 * once, guarded by an atomic flag, and always stops the log manager at the end.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.apianalytics.core.APAConfiguration;
import io.velradex.onpremise.agents.apianalytics.core.APAManager;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationProperties;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgentManager implements IConfigurationListener {

    private static Logger LOG = LogFactory.getLogger(AgentManager.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	/**
	 * Static, so it is shared across the process; set from configuration in the constructor and on
	 * each configuration change, and also by setEnabled.
	 */
	private static boolean enabled;

	private ICodeCoverageManager codeCoverageManager;
	private StateTracker stateTracker;

	private ConfigurationData configurationData;
	private ConfigurationManager configurationManager;
	private final FootprintsManager footprintsManager;
	private final EventsManager eventsManager;
	/**
	 * Set only by the configuring getInstance, under the class lock, so at most one instance is
	 * created and initialized.
	 */
	private static AgentManager agentInstance;
	private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;

	private final EndTestSupportManager endTestSupportManager;
	private ErrorsManager errorsManager;
	private LogFilesManager logFilesManager;
    /**
     * Flipped to true by the first shutdown call or by disableShutdownForTests; later shutdown
     * calls return early.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();
    /**
     * Starts with the footprints and events managers; addListener appends more, and all are
     * notified in list order.
     */
    private List<IConfigurationListener> listeners = new ArrayList<>();
    private APAManager apaManager;
    private FrameworksExecutionIdHandler frameworksExecutionIdHandler;

	/**
	 * The arguments matter only on the first call; once an instance exists they are ignored and
	 * the existing manager is returned.
	 */
	public static synchronized AgentManager getInstance(ConfigurationData config, ConfigurationManager configurationManager) {
	    if (agentInstance == null) {
            agentInstance = new AgentManagerFactory().createAgentManager(config, configurationManager);
			// init runs only here, right after construction, so a manager built directly through
			// its constructor has no shutdown hook and no analytics manager.
			agentInstance.init();
		}
		return agentInstance;
	}

	public AgentManager(ConfigurationData configurationData, 
            ICodeCoverageManager codeCoverageManager, 
            StateTracker stateTracker,
            FootprintsManager footprintsManager, 
            EventsManager eventsManager, 
            ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
            EndTestSupportManager endTestSupportManager, 
            ErrorsManager errorsManager,
            LogFilesManager logFilesManager,
            ConfigurationManager configurationManager) {
		
        this.configurationData = configurationData;
        this.codeCoverageManager = codeCoverageManager;
		this.stateTracker = stateTracker;
		this.footprintsManager = footprintsManager;
		this.eventsManager = eventsManager;
		this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
		this.endTestSupportManager = endTestSupportManager;
        this.errorsManager = errorsManager;
        this.logFilesManager = logFilesManager;

        listeners.addAll(Arrays.asList(new IConfigurationListener[]{this.footprintsManager, this.eventsManager}));

        // Copies the configured flag into the static field, so constructing a manager overwrites
        // any value set earlier by setEnabled.
        enabled = configurationData.isEnabled();
		// Sets the configurationManager field; until this call that field is null, and start and
		// shutdown both read it.
		bindConfigurationManager(configurationManager);
		
        frameworksExecutionIdHandler = new FrameworksExecutionIdHandler(configurationData, configurationManager.getBuildSessionData());
	}
	
	/**
	 * Throws until the configuring overload has run at least once.
	 */
	public static synchronized AgentManager getInstance() throws IllegalStateException {
		if (agentInstance == null) {
			throw new IllegalStateException("Agent manager is not initialized.");			
		}
		return agentInstance;
	}
	
	public ICodeCoverageManager getCodeCoverageManager() {
		return codeCoverageManager;
	}
	
	public StateTracker getStateTracker() {
		return stateTracker;
	}

    public APAManager getApiAnalyticsManager() {
        return apaManager;
    }

    /**
     * Needs init first: apaManager is created there and would be null otherwise. Remote config
     * handling starts before the managers so changes can reach them.
     */
    public void start() {
        configurationManager.startRemoteConfigHandler();
        
		footprintsManager.start();
		testParticipantsNotifiersManager.start();
		eventsManager.start();
		endTestSupportManager.start();
		apaManager.start();

        LOG.info("Agent started");
	}
	
    private void bindConfigurationManager(ConfigurationManager configurationManager) {
		this.configurationManager = configurationManager;
        configurationManager.addListener(this);
	}
	
	/**
	 * Called once by getInstance; the order is hook, then exception handler, then analytics
	 * manager.
	 */
	private void init() {
		LOG.info("Initializing...");
		
		//
		// Detect if we are in complete shutdown and cleanup resources.
		// Shutdown hook thread is running only if JVM triggered its
		// shutdown process, thus meaning no more user threads.
		//
		Runtime.getRuntime().addShutdownHook(createShutdownHook());
		
		trySetGeneralExceptionHandler();
        initApiAnalytics();

        LOG.info("Initialization done");
	}

    private void initApiAnalytics() {
        // The same interval value is used both as the analytics interval and as the save interval
        // set just below.
        int apiAnalyticsInterval = ConfigurationProperties.getApiAnalyticsIntervalSecs();

        APAConfiguration apaConfiguration = new APAConfiguration(configurationData.getBuildSessionId(),
                apiAnalyticsInterval, configurationData.getServer(), configurationData.getToken(),
                configurationData.getProxy());
        apaConfiguration.setSaveFtpsIntervalSecs(apiAnalyticsInterval);

        apaManager = new APAManager(apaConfiguration);
    }

	public String createTestSuiteId() {
	    // Delegates to the execution-id handler built in the constructor from the configuration
	    // and build session data.
	    return frameworksExecutionIdHandler.getExecutionId(); 
	}

	public void pushEvent(BaseEvent event) {
		eventsManager.pushEvent(event);
	}
	
	public ConfigurationData getConfig() {
		return configurationData;
	}
	
	/**
	 * Flushes events before footprints.
	 */
	public void sendAll() {
		eventsManager.sendAll();
		footprintsManager.sendAll();
	}
	
	public void shutdown() {
	    try {
            // Sets the logging thread context first, since this may run on the shutdown-hook
            // thread.
            LogFactory.getLogManager().setThreadContext();

            // getAndSet lets exactly one caller through, whether the hook or an explicit call; any
            // other caller logs and returns.
            boolean isAlreadyShutdown = isShutdown.getAndSet(true);
            if (isAlreadyShutdown) {
                LOG.info("Shutdown was already done, skip shutdown() hook");
                // This return is inside the try, so the finally block still stops the log manager
                // on a repeated call.
                return;
            }

            // shutdown all interval-based activities as early as possible 
            footprintsManager.shutDown();
            // The configuration manager is guarded for null here, while the other managers are
            // called without a check.
            if (configurationManager != null) {
                configurationManager.shutDown();
            }
            
            LOG.info("AgentManager.shutdown - Starting shutdown sequence.");

            frameworksExecutionIdHandler.endExecution();

            // Events and analytics are shut down after the execution is ended and before the log
            // files are sent.
            eventsManager.shutDown();
            apaManager.shutDown();

            logFilesManager.sendLogs();
            
            // Dumps stack traces to the log only when this system property is true.
            if (SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown")) {
                StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
            }

            CONSOLE_LOG.info("Done.");

        } catch (Exception e) {
            LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
        } finally {
	        LogbackLogManager.stop();
        }
	}

	/**
	 * Marks the manager as already shut down, so a later hook or explicit shutdown call does
	 * nothing.
	 */
	public void disableShutdownForTests() {
		isShutdown.set(true);
	}

	private Thread createShutdownHook() {
		Thread shutdownHook = new Thread() {

			@Override
			public void run() {
				// Names the hook thread so its log lines can be told apart; the real work is in
				// shutdown.
				Thread.currentThread().setName("ShutdownHook");
				AgentManager.this.shutdown();
			}
		};
	
		return shutdownHook;
	}

    private void trySetGeneralExceptionHandler() {
		FeaturesData featuresData = configurationData.getFeaturesData();
		// Installed only when the feature flag is set; the handler in place before is kept so it
		// can still be called.
		if (featuresData.getAddDefaultExceptionHandler()) {
			Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
		}		
	}
	
	private Thread.UncaughtExceptionHandler createGlobalErrorHandler(final Thread.UncaughtExceptionHandler previousExceptionHandler) {
		Thread.UncaughtExceptionHandler globalErrorHandler = new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + 
				           t.getId() + ", Thread Name:" + t.getName() + ", Error:" , e);
				// The previous handler runs after logging and before the error is recorded, so
				// chained handlers still see every uncaught exception.
				if (previousExceptionHandler != null) {
					previousExceptionHandler.uncaughtException(t, e);
				}
				// Records through the ErrorsManager singleton, not the errorsManager field.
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

	public void addListener(IConfigurationListener listener) {
		listeners.add(listener);
	}
	
	public ErrorsManager getErrorsManager() {
		return errorsManager;
	}

    @Override
	public void onConfigurationChanged(ConfigurationData configuration) {
		LOG.info("Configuration changed event fired");
		// Read before the configuration is replaced, so the old and new footprints flags can be
		// compared.
		boolean withFootprintsBefore = configurationData.getFeaturesData().isSendFootprints();
		
		configurationData = configuration;
	
		// The static flag follows each new configuration.
		enabled = configurationData.isEnabled();
        AgentLifeCycle.notifyConfigurationChange(configuration);
		
		if (withFootprintsBefore != configurationData.getFeaturesData().isSendFootprints().booleanValue()) {
			// Example: footprints on before and off now gives AGENT_MUTED; off before and on now
			// gives AGENT_UNMUTED; no event when unchanged.
			AgentEventCode eventCode = withFootprintsBefore ? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED;
	        AgentLifeCycle.notifyEvent(eventCode);
		}

		// Null listeners are skipped; each one gets the configuration that was just stored.
		for (IConfigurationListener listener: listeners) {		
			if (listener != null) {
				listener.onConfigurationChanged(configurationData);			
			}
		}
	}
	
	/**
	 * Replaces the stored configuration without updating the enabled flag or notifying any
	 * listener.
	 */
	public void setConfigurationData(ConfigurationData configurationData) {
		this.configurationData = configurationData;
	}

}
