/*
 * Keeps one agent manager per process that connects test execution, footprints, events, log-file
 * and participant-notifier components, and starts and stops them. The first
 * getInstance(ConfigurationManager) builds the instance through AgentManagerFactory and runs init,
 * which registers a JVM shutdown hook and, when a feature flag is set, a default
 * uncaught-exception handler. Later calls, and the no-argument getInstance, return that same
 * object. start is a separate call. As a configuration listener it keeps a static enabled flag
 * current and raises mute or unmute lifecycle events. shutdown does its work at most once, guarded
 * by an atomic flag.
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
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.config.FeaturesData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.Setter;

public class AgentManager implements ConfigurationListener
{
    private static Logger LOG = LogFactory.getLogger(AgentManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * Static, so isEnabled works without an instance; the constructor, onConfigurationChanged and
     * setEnabled write it.
     */
    private static boolean enabled; //the boolean that marks the agent as off or on
    
    private static AgentManager agentInstance = null;
    /**
     * Becomes true on the first shutdown call, or through disableShutdownForTests, after which
     * shutdown returns early.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();

    private ConfigurationManager configurationManager;
    
    @Getter
    private final FootprintsControllerApi footprintsController;
    
    private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;

    private LogFilesManager logFilesManager;
    
    @Getter
    private CodeCoverageManager codeCoverageManager;
    
    @Getter @Setter
    private ConfigurationData configurationData;

    @Setter
    private TestExecutionController testExecutionController;
    
    public static synchronized AgentManager getInstance(ConfigurationManager configurationManager)
    {
        // init runs only when the instance is first created, so the shutdown hook and exception
        // handler are installed once.
        if (agentInstance == null)
        {
        	agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);
        	agentInstance.init();
        }
        
        return agentInstance;
    }

    /**
     * Throws until the configuration-taking overload has run; the static accessors below depend on
     * this.
     */
    public static synchronized AgentManager getInstance() throws IllegalStateException
    {
        if (agentInstance == null)
        {
        	throw new IllegalStateException("Agent manager is not initialized.");
        }

        return agentInstance;
    }

    public AgentManager(CodeCoverageManager codeCoverageManager,
						TestIdTracker testIdTracker,
						EventsManager eventsManager,
		                ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
						LogFilesManager logFilesManager,
						ConfigurationManager configurationManager)
    {
    	this.configurationData = configurationManager.getConfigurationData();
    	this.codeCoverageManager = codeCoverageManager;
    	this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
    	this.logFilesManager = logFilesManager;
    	// The static flag takes the value from this newest instance's configuration.
    	enabled = configurationData.isEnabled();
    	this.configurationManager = configurationManager; 
        testExecutionController = new TestExecutionController(eventsManager,
									        											testIdTracker,
									        											configurationData);
        // Which footprints controller is built depends on getFootprintsControllerProvider, chosen
        // from the configuration settings.
        footprintsController = this.getFootprintsControllerProvider(configurationData, testIdTracker).create(codeCoverageManager, configurationData);
        
        // Registers this manager, the footprints controller and the events manager, so one
        // configuration change reaches all three.
        configurationManager.addListeners(Arrays.asList(this, footprintsController, eventsManager));
    }

    public void start()
    {
    	// Test execution starts first, then remote configuration, so later configuration updates
    	// find running components; footprints and notifiers follow.
    	testExecutionController.start();

    	configurationManager.startRemoteConfigHandler();

    	footprintsController.start();
    	testParticipantsNotifiersManager.start();
    	
    	LOG.info("Agent started");
    }
    
    private void init()
    {
    	LOG.info("Initializing...");
    	Runtime.getRuntime().addShutdownHook(createShutdownHook());
        trySetGeneralExceptionHandler();
    	LOG.info("Initialization done");
    }
    
    /**
     * Static shortcut; like the next one, it throws IllegalStateException when no instance exists
     * yet.
     */
    public static TestExecutionController getTestExecutionController() {
    	return getInstance().testExecutionController;
    }
    
    public static TIAManager.TestSelectionStatus getTestSelectionStatus()
    {
    	return getInstance().testExecutionController.getTestSelectionStatus(); 
    }
    
    public String getCurrentTestIdentifier()
    {
    	return testExecutionController.getCurrentTestIdentifier();
    }
    
    public TIAManager getTiaManager()
    {
    	return testExecutionController.getTiaManager();
    }

    public void sendAll()
    {
    	// Flushes pending test events first, then footprints.
    	testExecutionController.sendAllEvents();
    	footprintsController.sendAll();
    }
    
    /**
     * Runs the shutdown sequence once; invoked by the VM shutdown hook.
     */
	public void shutdown()
	{
		try
		{
            LogFactory.getLogManager().setThreadContext();
			// getAndSet checks and marks in one atomic step, so the VM hook and any direct call
			// cannot both run the sequence.
			boolean isAlreadyShutdown = isShutdown.getAndSet(true);
			if (isAlreadyShutdown)
			{
				LOG.info("Shutdown was already done, skip shutdown() hook");
				return;
			}
			LOG.info("AgentManager.shutdown - Starting shutdown sequence.");
			
			//notify monitor to log summary
	    	InstrumentationMonitor.INSTANCE.notifySummary();
			
            // Footprints stop first, then configuration handling and test execution; log files are
            // sent only after these have stopped.
            footprintsController.shutDown();
            
	    	if (configurationManager != null)
	    	{
	    		configurationManager.shutDown();
	    	}
	    	
	    	testExecutionController.shutDown();

			logFilesManager.sendLogs();
			
			AgentLifeCycle.notifyShutdown();
			
			// Set the system property sl.debug.stackTraceOnShutdown to true to log all thread
			// stacks at shutdown.
			boolean dumpStackOnShutdown = SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown");
			if (dumpStackOnShutdown) {
				StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
			}
			
			CONSOLE_LOG.status("Done.");
		}
		catch(Exception e)
		{
			LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
		}
		finally
		{
            // Runs on every path, including the early return when shutdown was already done and
            // after a caught exception.
            LogbackLogManager.stop();
		}
	}
	
	private Thread createShutdownHook()
	{
		Thread shutdownHook = new Thread(){

			@Override
			public void run()
			{
				Thread.currentThread().setName("ShutdownHook");
				shutdown();
			}
			
		};
		
		return shutdownHook;
	}
	
	private void trySetGeneralExceptionHandler()
	{
	    FeaturesData featuresData = configurationData.getFeaturesData();
		// Only with the feature flag on; the handler that was installed before is kept and called
		// by the new one.
		if (featuresData.getAddDefaultExceptionHandler())
		{
	        Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		    Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
		}
	}
	
    private Thread.UncaughtExceptionHandler createGlobalErrorHandler(final Thread.UncaughtExceptionHandler previousExceptionHandler)
    {
    	Thread.UncaughtExceptionHandler globalErrorHandler = new Thread.UncaughtExceptionHandler()
		{

			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				// Logs the error, passes it to any earlier handler, then records it as the last
				// error.
				LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId() + ", Thread Name:" + t.getName() + ", Error:", e);
				
				if (previousExceptionHandler != null)
				{
					previousExceptionHandler.uncaughtException(t, e);
				}
				
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
			
		};
		
		return globalErrorHandler;
    }
    

	/***
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled)
	{
		AgentManager.enabled = enabled;
	}

	@Override
	public void onConfigurationChanged(ConfigurationData configuration)
	{
		LOG.info("configuration was updated");
		// Read before the field is replaced. For example, true before and false after raises
		// AGENT_MUTED; false then true raises AGENT_UNMUTED; no change raises nothing.
		boolean withFootprintsBefore = this.configurationData.isSendFootprints();
		this.configurationData = configuration;
        enabled = this.configurationData.isEnabled();
        
        if(withFootprintsBefore != this.configurationData.isSendFootprints())
        {
        	AgentEventCode eventCode = (withFootprintsBefore ? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED);
        	
        	AgentLifeCycle.notifyEvent(eventCode);	
        }
        
	}
	
	/**
	 * Marks shutdown as already done, so the registered hook does nothing.
	 */
	public void disableShutdownForTests() {
		isShutdown.set(true);
	}
	
	public static void setInstanceForTestsOnly(AgentManager instance) {
		agentInstance = instance;
	}
	

	/**
	 * Protected so a subclass can choose another provider.
	 */
	protected FootprintsControllerProviders.FootprintsControllerProvider<?> getFootprintsControllerProvider(ConfigurationData configuration, TestIdTracker testIdTracker) 
	{
		FootprintsControllerProviders.FootprintsControllerProvider<?> provider;
		// With V6 footprints off, the manager provider is used whether or not execution is
		// anonymous; with V6 on, anonymous execution picks the anonymous provider and otherwise
		// the colored provider is used.
		if(!configuration.getFootprintsSettings().isFootprintsEnableV6()) 
		{
				provider = new FootprintsControllerProviders.FootprintsManagerProvider(testIdTracker);
		}
		else if(configuration.isAnonymousExecution())
		{
			provider = new FootprintsControllerProviders.AnonymousFootprintsControllerProvider();
		}
		else
		{
			provider = new FootprintsControllerProviders.ColoredFootprintsControllerProvider(testIdTracker);
		}
		
		return provider;
	}
}
