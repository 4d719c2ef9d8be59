/*
 * Builds an AgentManager and every collaborator it needs from the configuration manager's current
 * configuration. The clock dispatcher is created first because the code coverage context factory
 * and the coverage manager depend on it. One exclusions manager, context factory, test-id tracker
 * and internal events notifier are each shared by the components that receive them and by the
 * AgentManager itself. The protected create methods are the single construction steps, and a
 * subclass can override them to substitute a component.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;

import java.util.List;

public class AgentManagerFactory {

    public AgentManager createAgentManager(ConfigurationManager configurationManager) {
        // Every component built below reads from this same configuration object.
        TestListenerConfiguration configuration = configurationManager.getConfigurationData();
        TimeClockServiceHandler timeClockServiceProxy = new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy());
        TimeClockDispatcher timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), timeClockServiceProxy);

        OtelExclusionsManager otelExclusionsManager = new OtelExclusionsManager();
        MethodDataCollector methodDataCollector = new MethodDataCollector();
        CodeCoverageContextFactory codeCoverageContextFactory = new CodeCoverageContextFactory(methodDataCollector, timeClockDispatcher);
        ICodeCoverageManager codeCoverageManager = CodeCoverageManagerFactory.createCodeCoverageManager(configuration, timeClockDispatcher, otelExclusionsManager, codeCoverageContextFactory);
        // Anonymous mode is taken from isAnonymousExecution here and again in AgentManager's
        // provider choice.
        TestIdTracker testIdTracker = createTestIdTracker(configuration);
        // The same notifier instance goes to the events manager and to the AgentManager.
        AgentInternalEventsNotifier agentInternalEventsNotifier = new AgentInternalEventsNotifier();

        EventsManager eventsManager = createEventsManager(configuration, agentInternalEventsNotifier);
        LogFilesManager logFilesManager = createLogFilesManager(configuration);

        // Receives the feature flag, the participant list and the shared tracker; see
        // createTestParticipantsNotifiersManager for the disabled case.
        ITestParticipantsNotifiersManager testParticipantsNotifiersManager = createTestParticipantsNotifiersManager(configuration.getFeaturesData().isEnableTestParticipantNotifier(), configuration.getTestParticipants(), testIdTracker);
        AgentManager agentManager = new AgentManager(codeCoverageManager, testIdTracker, eventsManager,
                testParticipantsNotifiersManager, logFilesManager,
                configurationManager, otelExclusionsManager, codeCoverageContextFactory, agentInternalEventsNotifier);
        return agentManager;
    }

    protected TestIdTracker createTestIdTracker(TestListenerConfiguration config){
        return new TestIdTracker(config.isAnonymousExecution());
    }

    protected EventsServiceProxy createEventsServiceProxy(TestListenerConfiguration config) {
        return new EventsServiceProxy(config);
    }

    protected EventsQueue createEventsQueue(TestListenerConfiguration config) {
        EventsQueue eventsQueue = new EventsQueue();
        // Enablement and queue capacity are fixed from the configuration at the moment the queue
        // is created.
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        return eventsQueue;
    }

    protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled, List<ParticipantInfo> participants, TestIdTracker testIdTracker) {
        // When the feature is off, this returns NullableTestParticipantNotifierManager, and
        // neither the participants nor the tracker are used.
        if(!isNotifierManagerEnabled) {
            return new NullableTestParticipantNotifierManager();
        }
        return new TestParticipantsNotifiersManager(participants, testIdTracker);
    }

    protected EventQueueSender createEventsQueueSender(TestListenerConfiguration configuration, EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy) {
        // The watchdog repeats at the configured interval, on a thread pool named "eqs".
        Watchdog watchdog = createRepeatedWatchdog(configuration, "eqs");
        return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog);
    }

    protected LogFilesManager createLogFilesManager(TestListenerConfiguration configuration) {
        return new LogFilesManager(configuration);
    }

    protected EventsManager createEventsManager(TestListenerConfiguration configuration, AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // Built in this order because the sender needs both the queue and the proxy. The events
        // manager then receives the queue and the sender, but not the proxy.
        EventsQueue eventsQueue = createEventsQueue(configuration);
        EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration);
        EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy);
        return new EventsManager(configuration, eventsQueue, eventQueueSender, agentInternalEventsNotifier);
    }

    private Watchdog createRepeatedWatchdog(TestListenerConfiguration config, String threadPoolName) {
        // The configured interval is read and converted with intValue each time a watchdog is
        // created.
        return WatchDogFactory.createRepeatedWatchdog(config.getInterval().intValue(), threadPoolName);
    }

}
