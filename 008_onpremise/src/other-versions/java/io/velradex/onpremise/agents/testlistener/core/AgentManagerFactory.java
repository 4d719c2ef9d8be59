/*
 * Builds an AgentManager together with the collaborators it needs, all from the configuration held
 * by a ConfigurationManager. createAgentManager creates the code coverage manager, the test id
 * tracker, the events manager and the log files manager. It creates the participant notifier
 * manager, which is a placeholder when that feature is off. It then passes all of them and the
 * ConfigurationManager to the AgentManager constructor. Each part is made by its own protected
 * method, so a subclass can replace a single collaborator.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;

import java.util.List;

public class AgentManagerFactory {

    public AgentManager createAgentManager(ConfigurationManager configurationManager) {
        ConfigurationData configuration = configurationManager.getConfigurationData();

        CodeCoverageManager codeCoverageManager = new CodeCoverageManager();
        // The same tracker instance goes to both the notifier manager and the AgentManager, so
        // both work with the same test ids.
        TestIdTracker testIdTracker = createTestIdracker(configuration);
        EventsManager eventsManager = createEventsManager(configuration);
        LogFilesManager logFilesManager = createLogFilesManager(configuration);

        // The notifier feature flag decides between the real participant notifier manager and a
        // placeholder.
        ITestParticipantsNotifiersManager testParticipantsNotifiersManager = createTestParticipantsNotifiersManager(configuration.getFeaturesData().isEnableTestParticipantNotifier(), configuration.getTestParticipants(), testIdTracker);
        AgentManager agentManager = new AgentManager(codeCoverageManager, testIdTracker, eventsManager, testParticipantsNotifiersManager, logFilesManager, configurationManager);

        return agentManager;
    }

    protected TestIdTracker createTestIdracker(ConfigurationData config) {
        return new TestIdTracker(config.isAnonymousExecution());
    }

    protected EventsServiceProxy createEventsServiceProxy(ConfigurationData config) {
    	return new EventsServiceProxy(config);
    }

    protected EventsQueue createEventsQueue(ConfigurationData config) {
        EventsQueue eventsQueue = new EventsQueue();
        // The queue starts with the configured enabled state and item limit.
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
    	return eventsQueue;
    }

	protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled, List<ParticipantInfo> participants, TestIdTracker testIdTracker) {
    	if(!isNotifierManagerEnabled) {
    		// When the feature is off, a NullableTestParticipantNotifierManager stands in for the
    		// real manager, so AgentManager can still call start() on it.
    		return new NullableTestParticipantNotifierManager();
    	}
    	
    	return new TestParticipantsNotifiersManager(participants, testIdTracker);
    }

    protected EventQueueSender createEventsQueueSender(ConfigurationData configuration, EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy) {
    	// The sender's watchdog uses the configured interval, and its thread pool is named "eqs".
    	Watchdog watchdog = createRepeatedWatchdog(configuration, "eqs");
    	return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog);
    }

    protected LogFilesManager createLogFilesManager(ConfigurationData configuration) {
    	return new LogFilesManager(configuration);
    }

    /**
     * The queue, the service proxy and the sender are built in that order, because the sender
     * needs both of the others.
     */
    protected EventsManager createEventsManager(ConfigurationData configuration) {
        EventsQueue eventsQueue = createEventsQueue(configuration);
        EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration);
        EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy);
    	return new EventsManager(configuration, eventsQueue, eventQueueSender);
	}

    private Watchdog createRepeatedWatchdog(ConfigurationData config, String threadPoolName) {
        // getInterval() is unboxed here, so the configured interval must not be null.
        return WatchDogFactory.createRepeatedWatchdog(config.getInterval().intValue(), threadPoolName);
    }

}
