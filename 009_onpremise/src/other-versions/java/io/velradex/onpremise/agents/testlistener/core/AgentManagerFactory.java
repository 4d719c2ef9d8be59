/*
 * Assembles an AgentManager and its collaborators from the configuration held by a
 * ConfigurationManager. The events pipeline is built from the inside out: a queue sized from the
 * configuration, an events service proxy, and a sender driven by a repeating watchdog, all wrapped
 * in an EventsManager. A single TestIdTracker is shared by the notifier manager and the
 * AgentManager. Each protected create method can be overridden to substitute one part without
 * changing the rest of the assembly.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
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
        TestListenerConfiguration configuration = configurationManager.getConfigurationData();

        CodeCoverageManager codeCoverageManager =  new CodeCoverageManager();
        // Created once and passed to both the notifier manager and the AgentManager, which in turn
        // hands it to the test execution controller and the footprints provider.
        TestIdTracker testIdTracker = createTestIdracker(configuration);
        EventsManager eventsManager = createEventsManager(configuration);
        LogFilesManager logFilesManager = createLogFilesManager(configuration);
        ITestParticipantsNotifiersManager testParticipantsNotifiersManager = createTestParticipantsNotifiersManager(configuration.getFeaturesData().isEnableTestParticipantNotifier(),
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


    protected TestIdTracker createTestIdracker(TestListenerConfiguration config) {
        // The tracker's mode follows the anonymous-execution setting of the configuration.
        return new TestIdTracker(config.isAnonymousExecution());
    }

    protected EventsServiceProxy createEventsServiceProxy(TestListenerConfiguration config) {
        return new EventsServiceProxy(config);
    }

    protected EventsQueue createEventsQueue(TestListenerConfiguration config) {
        EventsQueue eventsQueue = new EventsQueue();
        // Enabled state and capacity are set at creation; the capacity can change later through
        // EventsManager.onConfigurationChanged.
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        return eventsQueue;
    }

    protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled,
                                                                                       List<ParticipantInfo> participants,
                                                                                       TestIdTracker testIdTracker) {
        // When the feature flag is off, a NullableTestParticipantNotifierManager is returned and
        // the participants list is not used.
        if(!isNotifierManagerEnabled) {
            return new NullableTestParticipantNotifierManager();
        }

        return new TestParticipantsNotifiersManager(participants, testIdTracker);
    }

    protected EventQueueSender createEventsQueueSender(TestListenerConfiguration configuration, EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy) {
        // The watchdog repeats at the configured interval, converted with intValue, on a thread
        // pool named "eqs".
        Watchdog watchdog = createRepeatedWatchdog(configuration, "eqs");
        return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog);
    }

    protected LogFilesManager createLogFilesManager(TestListenerConfiguration configuration) {
        return new LogFilesManager(configuration);
    }

    protected EventsManager createEventsManager(TestListenerConfiguration configuration) {
        // The same queue instance goes to both the sender and the EventsManager, so the sender
        // works on the queue that pushEvent fills.
        EventsQueue eventsQueue = createEventsQueue(configuration);
        EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration);
        EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy);

        return new EventsManager(configuration, eventsQueue, eventQueueSender);
    }

    private Watchdog createRepeatedWatchdog(TestListenerConfiguration config, String threadPoolName) {
        return WatchDogFactory.createRepeatedWatchdog(config.getInterval().intValue(), threadPoolName);
    }
}
