/*
 * Builds an AgentManager and all of its collaborators from one configuration. One errors manager,
 * state tracker and test-state proxy are created and shared: the tracker goes to the footprints
 * manager, the notifiers and end-test support, and the proxy goes to both the footprints manager
 * and end-test support. The footprints manager is also passed to end-test support as its
 * active-execution listener. Footprints and events each get their own queue, service proxy and
 * sender driven by a repeating watchdog at the general interval, while end-test support uses its
 * own interval. Each component comes from a protected create method, so a subclass can override
 * one without rebuilding the rest.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.datachunks.ChunksProcessor;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.footprints.FootprintsServiceProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.teststate.TestStateTrackerProxy;

import java.util.List;

public class AgentManagerFactory {

	public AgentManager createAgentManager(ConfigurationData configuration, ConfigurationManager configurationManager) {
		
		// The singleton is fetched once and handed to every proxy and sender built here.
		ErrorsManager errorsManager = ErrorsManager.getInstance();
		
		ICodeCoverageManager codeCoverageManager = createCodeCoverageManager(configuration.getFeaturesData());
		
		// Created before anything that uses it, so one tracker instance is shared by footprints,
		// notifiers and end-test support.
		StateTracker stateTracker = createStateTracker(configuration);
        TestStateTrackerProxy testStateTrackerProxy = createTestStateTrackerProxy(configuration, errorsManager);
		// Receives the shared test-state proxy, the same one end-test support uses.
		FootprintsManager footprintsManager = createFootprintsManager(configuration, stateTracker, codeCoverageManager, errorsManager, testStateTrackerProxy);
		
		EventsManager eventsManager = createEventsManager(configuration, errorsManager);
        LogFilesManager logFilesManager = createLogFilesManager(configuration);

		// The feature flag decides between a real notifier manager and a do-nothing one.
		ITestParticipantsNotifiersManager testParticipantsNotifiersManager = createTestParticipantsNotifiersManager(
                                                configuration.getFeaturesData().isEnableTestParticipantNotifier(),
                                                configuration.getTestParticipants(), 
                                                stateTracker);
		
		// The footprints manager fills the ActiveExecutionListener slot, so it receives every
		// active-execution answer.
		EndTestSupportManager endTestSupportManager = createTestEndSupportManager(configuration, stateTracker, errorsManager, footprintsManager, testStateTrackerProxy);
		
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
                configurationManager);
		
		return agentManager;
	}
	
	protected ICodeCoverageManager createCodeCoverageManager(FeaturesData featuresData) {
		// Both coverage flags come from the features data at creation time.
		ICodeCoverageManager codeCoverageManager = new CodeCoverageManager(
                featuresData.getEnableExtendedFootprints(),
                featuresData.isEnablePerThreadCoverage()
        );
        return codeCoverageManager;
	}

    protected StateTracker createStateTracker(ConfigurationData config) {
	    StateTracker stateTracker;
	    // The initial color is used only when the configuration asks for it; otherwise the tracker
	    // starts with null.
	    if (config.getUseInitialColor()) {
        	stateTracker = new StateTracker(
        		    config.getInitialColor(),
                    config.getFeaturesData().isEnablePerThreadCoverage());

        } else {
            stateTracker = new StateTracker(null, config.getFeaturesData().isEnablePerThreadCoverage());
        }
        return stateTracker;
    }

    protected EventsServiceProxy createEventsServiceProxy(ConfigurationData config, ErrorsManager errorsManager) {
	    return new EventsServiceProxy(config, errorsManager);
    }

    protected FootprintsServiceProxy createFootprintsServiceProxy(ConfigurationData config, ErrorsManager errorsManager) {
        return new FootprintsServiceProxy(config, errorsManager);
    }

    /**
     * Each call builds a new queue with the same enabled flag and size cap; the footprints manager
     * calls it twice.
     */
    protected FootprintsQueue createFootprintsQueue(ConfigurationData config) {
        FootprintsQueue footprintsQueue = new FootprintsQueue();
        footprintsQueue.setEnabled(config.isEnabled());
        footprintsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        return footprintsQueue;
    }

    protected EventsQueue createEventsQueue(ConfigurationData config) {
        EventsQueue eventsQueue = new EventsQueue();
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        return eventsQueue;
    }

    protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled,
                                                                                      List<ParticipantInfo> participants,
                                                                                      StateTracker stateTracker) {
        // When disabled, a do-nothing manager is returned, so AgentManager.start can call start on
        // it without a check.
        if (!isNotifierManagerEnabled) {
            return new NullableTestParticipantNotifierManager();
        }
        return new TestParticipantsNotifiersManager(participants, stateTracker);
    }

    protected FootprintsQueueSender createFootprintsQueueSender(ConfigurationData configuration,
                                                                FootprintsQueue footprintsQueue,
                                                                FootprintsServiceProxy footprintsServiceClient,
                                                                ErrorsManager errorsManager) {
        // The short name labels the watchdog's thread pool; the interval is the general one.
        Watchdog watchdog = createWatchdog(configuration, "fqs");
        // Footprints are sent in chunks whose size comes from the configuration.
        ChunksProcessor chunksProcessor = new ChunksProcessor(configuration.getFootprintsChunkSize());
        return new FootprintsQueueSender(footprintsQueue, footprintsServiceClient, watchdog, chunksProcessor, errorsManager);
    }

    protected EventQueueSender createEventsQueueSender(ConfigurationData configuration, EventsQueue eventsQueue,
                                                       EventsServiceProxy eventsServiceProxy, ErrorsManager errorsManager) {
        Watchdog watchdog = createWatchdog(configuration, "eqs");
        return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog, errorsManager);
    }

    protected FootprintsManager createFootprintsManager(ConfigurationData configuration,
                                                        StateTracker stateTracker,
                                                        ICodeCoverageManager codeCoverageManager,
                                                        ErrorsManager errorsManager,
                                                        TestStateTrackerProxy testStateTrackerProxy) {
        FootprintsQueue footprintsQueue = createFootprintsQueue(configuration);
        // A second queue with the same settings; it goes only to the footprints manager, not to
        // the sender.
        FootprintsQueue temporaryQueue = createFootprintsQueue(configuration);
        FootprintsServiceProxy footprintsServiceProxy = createFootprintsServiceProxy(configuration, errorsManager);
        FootprintsQueueSender footprintsQueueSender = createFootprintsQueueSender(configuration,
                footprintsQueue, footprintsServiceProxy, errorsManager);
        // A separate watchdog, also at the general interval, for sending the current footprints.
        Watchdog sendCurrentFootprintsWatchdog = createWatchdog(configuration, "current-fp");

	    return new FootprintsManager(footprintsQueue,
                temporaryQueue,
                footprintsQueueSender,
                sendCurrentFootprintsWatchdog,
                stateTracker,
                codeCoverageManager,
                configuration,
                testStateTrackerProxy);
    }
    protected TestStateTrackerProxy createTestStateTrackerProxy(ConfigurationData configuration, ErrorsManager errorsManager) {
        return new TestStateTrackerProxy(configuration, errorsManager);
    }

    protected LogFilesManager createLogFilesManager(ConfigurationData configuration) {
        return new LogFilesManager(configuration);
    }

    protected EventsManager createEventsManager(ConfigurationData configuration, ErrorsManager errorsManager){
        EventsQueue eventsQueue = createEventsQueue(configuration);
        EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration, errorsManager);
        EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue,
                eventsServiceProxy, errorsManager);
        return new EventsManager(eventsQueue, eventQueueSender);
    }

	protected EndTestSupportManager createTestEndSupportManager(
	        ConfigurationData configuration,
            StateTracker stateTracker,
            ErrorsManager errorsManager,
            ActiveExecutionListener activeExecutionListener,
            TestStateTrackerProxy testStateTrackerProxy) {
		
		// The watchdog is built even when support is disabled; EndTestSupportManager.start returns
		// early in that case and never starts it.
		boolean enableSupport = configuration.getFeaturesData().isEnableTestEndSupport();
		// Uses the end-test interval, not the general one that createWatchdog uses.
		Watchdog watchdog = WatchDogFactory.createRepeatedWatchdog(
				configuration.getEndTestSupportInterval(), 
				"te");

		return new EndTestSupportManager(watchdog, stateTracker, 
				configuration, 
				enableSupport, 
                activeExecutionListener,
                testStateTrackerProxy
		);
	}
	
    /**
     * Every watchdog built here repeats at the general configured interval; only the pool name
     * differs.
     */
    private Watchdog createWatchdog(ConfigurationData config, String threadPoolName) {
        return WatchDogFactory.createRepeatedWatchdog(config.getInterval(), threadPoolName);
    }
}
