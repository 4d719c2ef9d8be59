/*
 * Builds an AgentManager and its collaborators from the configuration held by a
 * ConfigurationManager. createAgentManager reads the configuration once, builds the coverage
 * manager, test-id tracker, events stack, log-files manager and participant notifier manager, and
 * passes them to the AgentManager constructor. The events stack is built queue first, then service
 * proxy, then a sender bound to both and driven by a repeating watchdog, and all three go into an
 * EventsManager. Each creation step is a protected method, so a subclass can replace one component
 * without rewriting the assembly.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ParticipantInfo;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;

import java.util.List;

public class AgentManagerFactory
{
	public AgentManager createAgentManager(ConfigurationManager configurationManager)
	{
        // Snapshot taken at creation; later changes arrive through the configuration listeners
        // that AgentManager registers.
        ConfigurationData configuration = configurationManager.getConfigurationData();

        CodeCoverageManager codeCoverageManager = new CodeCoverageManager();
        
		// The same tracker instance goes to both the notifier manager and the AgentManager, so
		// they share test identity.
		TestIdTracker testIdTracker = this.createTestIdracker(configuration);
        EventsManager eventsManager = this.createEventsManager(configuration);
        
        LogFilesManager logFilesManager = this.createLogFilesManager(configuration);
        
        ITestParticipantsNotifiersManager testParticipantsNotifiersManager = 
        		this.createTestParticipantsNotifiersManager(
        		configuration.getFeaturesData().isEnableTestParticipantNotifier(), 
        		configuration.getTestParticipants(),
        		testIdTracker);
        
        AgentManager agentManager = new AgentManager(codeCoverageManager,
    													testIdTracker,
														eventsManager, 
														testParticipantsNotifiersManager,
														logFilesManager,
														configurationManager);

		return agentManager;
	}
	
    protected TestIdTracker createTestIdracker(ConfigurationData config)
    {
        return new TestIdTracker(config.isAnonymousExecution());
    }
	
	protected EventsServiceProxy createEventsServiceProxy(ConfigurationData config) 
	{
		return new EventsServiceProxy(config);
	}
	
	protected EventsQueue createEventsQueue(ConfigurationData config)
	{
		EventsQueue eventsQueue = new EventsQueue();
        // Queue state and capacity come from the configuration;
        // EventsManager.onConfigurationChanged updates the capacity later.
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        
        return eventsQueue;
	}

	protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled, 
													List<ParticipantInfo> participants, 
													TestIdTracker testIdTracker)
	{
		
		if (!isNotifierManagerEnabled)
		{
			// When the feature is off, a NullableTestParticipantNotifierManager fills the slot, so
			// AgentManager never holds null here.
			return new NullableTestParticipantNotifierManager();
		}
		
		return new TestParticipantsNotifiersManager(participants, testIdTracker);
	}
	
	protected EventQueueSender createEventsQueueSender(ConfigurationData configuration, EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy)
	{
		// The sender's watchdog runs under the thread pool name eqs.
		Watchdog watchdog = createRepeatedWatchdog(configuration, "eqs");
		return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog);
	}
	
	protected LogFilesManager createLogFilesManager(ConfigurationData configuration)
	{
		return new LogFilesManager(configuration);
	}

	protected EventsManager createEventsManager(ConfigurationData configuration)
	{
		// Queue and proxy are built first because the sender needs both; the EventsManager
		// receives the same queue the sender drains.
		EventsQueue eventsQueue = this.createEventsQueue(configuration);
		EventsServiceProxy eventsServiceProxy = this.createEventsServiceProxy(configuration);
		EventQueueSender eventQueueSender = this.createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy);
        EventsManager eventsManager = new EventsManager(configuration, eventsQueue, eventQueueSender);
		
		return eventsManager;
	}

	 private Watchdog createRepeatedWatchdog(ConfigurationData config, String threadPoolName)
	    {
	    	// The configured interval must be non-null, since it is unboxed with intValue before
	    	// it reaches the watchdog factory.
	    	return WatchDogFactory.createRepeatedWatchdog(config.getInterval().intValue(), threadPoolName);
	    }
}
