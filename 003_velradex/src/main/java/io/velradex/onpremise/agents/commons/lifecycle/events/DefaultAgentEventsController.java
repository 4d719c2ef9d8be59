/*
 * Turns agent lifecycle data into cockpit events. A single init() stores the configuration, sets
 * up the base controller with a descriptor and the connection settings, applies time clock
 * settings, and may start a ping schedule. The ping path runs from TaskScheduler through run() to
 * sendPingEvent. The send methods share one pattern: each builds an event with AgentEventsFactory,
 * stamps it with the time clock, and queues it on the events dispatcher only when
 * isValidDescriptor accepts the event type. onConfigurationChanged swaps the stored configuration
 * and applies the clock settings again, while stop() ends pinging before the base controller
 * stops.
 */
package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.AgentEventsDispatcher;
import io.velradex.onpremise.agentevents.engine.AgentEventsFactory;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.SendCockpitEventsRequestEvent;
import io.velradex.onpremise.agents.events.internal.SendPingRequestEvent;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;
import io.velradex.onpremise.agents.tcs.config.TimeClockSettings;

import java.util.Collection;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

@Setter
public class DefaultAgentEventsController extends AgentEventsController implements TaskScheduler.Task {
    
    private static Logger LOG = LogFactory.getLogger(DefaultAgentEventsController.class);

    private static final String PING_AGENT = "ping-agent";
    
    @Getter
    private SLAgentConfiguration configuration;

    /**
     * Created on first use in initPingScheduler and reused after that; stopPing only stops it when
     * it exists.
     */
    private TaskScheduler pingScheduler;

    // Ping interval is 2 minutes.
    private static int DEFAULT_PING_INTERVAL_SEC = 2 * 60;

    /**
     * Runs at most once: the getAgentDescriptor() == null guard makes any later call a no-op. A
     * null configuration returns before anything is set, leaving the controller uninitialized.
     */
    public void init(AgentDescriptorCreator agentDescriptorCreator, SLAgentConfiguration configuration) {
        if (configuration == null) {
            LOG.warn("initialization cannot be done due to 'null' configuration");
            return;
        }
        if (getAgentDescriptor() == null) {
            // Stored before configureTimeClock runs, because that method reads the configuration
            // back through getConfiguration().
            this.configuration = configuration;
            LOG.debug(getConfiguration().toStringProperties("Updated configuration", true, false));

            super.init(agentDescriptorCreator.create(), configuration.getToken(), configuration.getServer(), configuration.getProxy());
            
            configureTimeClock();

            // Whether to ping comes from the descriptor that agentDescriptorCreator produced, so
            // it can only be decided after super.init.
            if (getAgentDescriptor().isSendsPing()) {
                initPingScheduler();
            }
        }
    }

    @Override
    public void stop() {
        // Stopping the ping task first means no scheduled run() call fires against a base
        // controller that is already stopping.
        stopPing();
        super.stop();
    }

    @Override
    public AgentStartInfo.ToolInfo getToolInfo() {
        return null;
    }

    @Override
    public Map<String, String> getConfigProperties() {
        // Gives null, not an empty map, when there is no configuration or it yields no converters.
        if(configuration != null){
            StringableConfiguration.PropConvertList propConverts = configuration.createPropConverters();
            if (propConverts != null) return propConverts.asMap();
        }

        return null;
    }

    private void configureTimeClock() {
        SLAgentConfiguration slAgentConfiguration = getConfiguration();
        // The class is matched by simple name only, so any configuration class with another simple
        // name skips the clock setup entirely.
        if (!"TestListenerConfiguration".equals(slAgentConfiguration.getClass().getSimpleName())) {
            // time clock config is applied only for the TestListener configuration
            LOG.debug("skip read timeClock from {} class", slAgentConfiguration.getClass());
            return;
        }
        try {
            // The field is read reflectively by name. A value of a type other than
            // TimeClockSettings throws ClassCastException, which the catch below logs.
            TimeClockSettings tcSettings = (TimeClockSettings) ReflectionUtils.getFieldSafeSilent(getConfiguration(), "timeClock");
            if (null != tcSettings) {
                LOG.debug("is timeClock enabled: " + tcSettings.getEnabled());
                LOG.debug("timeClock sync interval [sec]: " + tcSettings.getSyncIntervalSec());
                getTimeClockDispatcher().enableTimeClock(tcSettings.getEnabled());
                getTimeClockDispatcher().getTimeClockServiceProxy().setTimeSyncIntervalSec(tcSettings.getSyncIntervalSec());
                LOG.debug("Updated Time Clock Sync configuration is applied to Time Clock Dispatcher. Enabled = " + getTimeClockDispatcher().isEnabled() + ", sync interval is set to " 
                            + getTimeClockDispatcher().getTimeClockServiceProxy().getTimeSyncIntervalSec() + " [sec]"); 
                verifyTimeClock(true);    
            }
            else {
                // When the settings are missing, the clock is disabled. A warning event is queued
                // only if a dispatcher already exists.
                LOG.info("TimeClock configuration not found in Remote Configuration");
                getTimeClockDispatcher().enableTimeClock(false);
                AgentEventsDispatcher dispatcher = getEventsDispatcher();
                if (null != dispatcher) {
                    dispatcher.addEvent(new StringDataEvents.GenericWarningEvent(TimeClockDispatcher.createCockpitMessage("timeClock setting not defined"), System.currentTimeMillis()));
                }
            }
        }
        catch (Exception ex) {
            // Every exception ends here and is only logged, so any clock setting applied before
            // the failure stays in effect.
            LOG.error("Error applying updated configuration to Time Clock Dispatcher.", ex);    
        }
    }

    public void onConfigurationChanged(SLAgentConfiguration agentConfiguration) {
        // The new configuration is stored first, so that configureTimeClock reads it before the
        // change event is sent.
        configuration = agentConfiguration;
        LOG.debug(getConfiguration().toStringProperties("Updated configuration", true, false));
        configureTimeClock();
        sendConfigurationChangedEvent(agentConfiguration);
    }

    public void sendAnonymousExecutionEvent(boolean executionFound, ExecutionDescriptor executionData) {
        verifyTimeClock(false);
        AgentEvent event = AgentEventsFactory.createAnonymousExecutionEvent(executionFound, executionData, timeClockDispatcher.getTimeClock());
        // An event whose type the descriptor rejects is dropped silently and is not logged.
        if (isValidDescriptor(event.getType())) {
            getEventsDispatcher().addEvent(event);
            LOG.info("{} event was sent, local time: {}, event timestamp: {}",
                    event.getClass(), System.currentTimeMillis(), event.getUtcTimestamp_ms());
        }
    }

    @Override
    public void run() {
        // The TaskScheduler callback: each tick sends exactly one ping.
        sendPingEvent();
    }

    @Override
    public String getName() {
        return PING_AGENT;
    }

    protected void initPingScheduler() {
        // The interval comes from the system property sl.agentPingSec, defaulting to 120 seconds;
        // zero or a negative value turns pinging off.
        int pingIntervalSecs = SystemPropertiesHelper.getIntProperty("sl.agentPingSec", DEFAULT_PING_INTERVAL_SEC);

        if (pingIntervalSecs <= 0) {
            LOG.info("ping interval is not defined (value={}), no ping event will be send", pingIntervalSecs);
            return;
        }

        LOG.info("ping will be send with interval {} secs", pingIntervalSecs);

        long pingIntervalMillis = TaskScheduler.toMillis(pingIntervalSecs);
        if (pingScheduler == null) {
            pingScheduler = new TaskScheduler(getName());
        }

        // This controller itself is the repeated task, so the scheduler calls run() once per
        // interval.
        pingScheduler.assignTaskForRepeatedExecution(this, pingIntervalMillis);
    }

    protected void stopPing() {
        if (pingScheduler != null) {
            pingScheduler.stop();
        }
    }

    public void sendMsgCollectionEvent(AgentEventCode eventCode, Collection<String> strings) {
        verifyTimeClock(false);
        AgentEvent event = AgentEventsFactory.createStringCollectionAgentEvent(eventCode, strings, getTimeClockDispatcher().getTimeClock());
        // Follows the same stamp, validate and queue pattern as sendAnonymousExecutionEvent,
        // without the logging.
        if(isValidDescriptor(event.getType())) getEventsDispatcher().addEvent(event);
    }

    public void initAgentInternalNotifier(AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // Lets other components ask for an immediate ping outside the schedule.
        agentInternalEventsNotifier.addActionListener(SendPingRequestEvent.class, this::sendPingEvent);

        agentInternalEventsNotifier.addActionListener(SendCockpitEventsRequestEvent.class, () -> {
            // Runs the dispatcher on the notifying thread, pushing queued events without waiting
            // for its own cycle.
            getEventsDispatcher().run();
        });
    }
}
