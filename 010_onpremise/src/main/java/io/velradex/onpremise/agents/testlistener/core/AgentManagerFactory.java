/*
 * Assembles an AgentManager and all of its collaborators from the ConfigurationManager's current
 * configuration. createAgentManager builds the time clock dispatcher first, because both the
 * coverage context factory and the coverage manager take it. It then creates the test id tracker,
 * the events pipeline, the log files manager and the notifiers manager, and passes everything to
 * the AgentManager constructor. Each protected create method builds one collaborator, so a
 * subclass can swap a single piece. createEventsManager composes the events pipeline from a queue,
 * a service proxy and a sender driven by a repeating watchdog.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.NullableTestParticipantNotifierManager;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.TestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;

import java.util.List;

public class AgentManagerFactory {

    /**
     * The same OtelExclusionsManager and CodeCoverageContextFactory objects go to both the
     * coverage manager and the AgentManager, so those two share them. Likewise, one TestIdTracker
     * is shared by the notifiers manager, the events controller and the footprints controller.
     */
    public AgentManager createAgentManager(ConfigurationManager configurationManager){
        TestListenerConfiguration configuration = configurationManager.getConfigurationData();
        TimeClockServiceHandler timeClockServiceProxy =  new TimeClockServiceHandler(
                configuration.getToken(),
                configuration.getServer(),
                configuration.getProxy()
        );
        TimeClockDispatcher timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), timeClockServiceProxy);
        OtelExclusionsManager otelExclusionsManager = new OtelExclusionsManager();
        MethodDataCollector methodDataCollector = new MethodDataCollector();
        CodeCoverageContextFactory codeCoverageContextFactory = new CodeCoverageContextFactory(methodDataCollector, timeClockDispatcher);
        ICodeCoverageManager codeCoverageManager = CodeCoverageManagerFactory.createCodeCoverageManager(
                configuration, timeClockDispatcher, otelExclusionsManager, codeCoverageContextFactory);
        TestIdTracker testIdTracker = createTestIdracker(configuration);
        EventsManager eventsManager = createEventsManager(configuration);
        LogFilesManager logFilesManager = createLogFilesManager(configuration);
        // The notifier switch comes from the features data, and the participants list comes from
        // the configuration.
        ITestParticipantsNotifiersManager testParticipantsNotifiersManager = createTestParticipantsNotifiersManager(
                configuration.getFeaturesData().isEnableTestParticipantNotifier(),
                configuration.getTestParticipants(), testIdTracker);
        AgentManager agentManager = new AgentManager(codeCoverageManager, testIdTracker, eventsManager,
                testParticipantsNotifiersManager, logFilesManager, configurationManager, otelExclusionsManager,
                codeCoverageContextFactory);
        return agentManager;
    }

    protected TestIdTracker createTestIdracker(TestListenerConfiguration config) {
        return new TestIdTracker(config.isAnonymousExecution());
    }

    protected EventsServiceProxy createEventsServiceProxy(TestListenerConfiguration config) {
        return new EventsServiceProxy(config);
    }
    
    /**
     * The enabled flag and the maximum queue size are copied once, at creation time, from the
     * configuration passed in.
     */
    protected EventsQueue createEventsQueue(TestListenerConfiguration config) {
        EventsQueue eventsQueue = new EventsQueue();
        eventsQueue.setEnabled(config.isEnabled());
        eventsQueue.setMaxItemsInQueue(config.getMaxItemsInQueue());
        
        return eventsQueue;
    }

    protected ITestParticipantsNotifiersManager createTestParticipantsNotifiersManager(boolean isNotifierManagerEnabled,
            List<ParticipantInfo> participants, TestIdTracker testIdTracker){
        // When disabled, it returns a NullableTestParticipantNotifierManager rather than null, so
        // AgentManager.start can call start on the result without a check.
        if (!isNotifierManagerEnabled) {
            return new NullableTestParticipantNotifierManager();
        }
        return new TestParticipantsNotifiersManager(participants, testIdTracker);
    }

    protected EventQueueSender createEventsQueueSender(TestListenerConfiguration configuration,
                                                       EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy) {
        // The watchdog's thread pool is named "eqs", and its repeat interval comes from the
        // configuration.
        Watchdog watchdog = createRepeatedWatchdog(configuration, "eqs");

        return new EventQueueSender(eventsQueue, eventsServiceProxy, watchdog);
    }


    protected LogFilesManager createLogFilesManager(TestListenerConfiguration configuration) {
        return new LogFilesManager(configuration);
    }


    /**
     * The queue and the service proxy are built first because the sender takes both. The
     * EventsManager then holds the queue and the sender.
     */
    protected EventsManager createEventsManager(TestListenerConfiguration configuration) {
        EventsQueue eventsQueue = createEventsQueue(configuration);
        EventsServiceProxy eventsServiceProxy = createEventsServiceProxy(configuration);
        EventQueueSender eventQueueSender = createEventsQueueSender(configuration, eventsQueue, eventsServiceProxy);

        return new EventsManager(configuration, eventsQueue, eventQueueSender);
    }


    /**
     * The configured interval is narrowed with intValue before being passed to the watchdog
     * factory.
     */
    private Watchdog createRepeatedWatchdog(TestListenerConfiguration config, String threadPoolName) {
        return WatchDogFactory.createRepeatedWatchdog(config.getInterval().intValue(), threadPoolName);
    }
}
