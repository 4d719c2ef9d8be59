/*
 * Specializes the base events controller with configuration-derived properties and a recurring
 * ping. init runs at most once: it stores the configuration, starts the base controller with a new
 * descriptor plus the token, server and proxy, and starts pinging if the descriptor asks for it.
 * The class is its own scheduler task: run sends a ping, and getName names both the task and the
 * scheduler. stop halts pinging before the base shutdown, and configuration changes replace the
 * stored configuration before the change event is sent.
 */
package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.AgentEventsFactory;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;

@Getter
@Setter
public class DefaultAgentEventsController extends AgentEventsController implements TaskScheduler.Task {

    private static Logger LOG = LogFactory.getLogger(DefaultAgentEventsController.class);
    private static final String PING_AGENT = "ping-agent";

    private SLAgentConfiguration configuration;
    /**
     * Created lazily by initPingSchedular and stays null when pings are disabled, which stopPing
     * relies on.
     */
    @Getter(AccessLevel.NONE)
    private TaskScheduler pingSchedular;

    private static int DEFAULT_PING_INTERVAL_SEC = 2 * 60; // 2 minutes

    public void init(AgentDescriptorCreator agentDescriptorCreator, SLAgentConfiguration configuration) {
        if (configuration == null) {
            LOG.warn("initialization cannot be done due to 'null' configuration");
            return;
        }
        // A non-null descriptor means init already ran, so later calls, even with a different
        // configuration, change nothing.
        if (getAgentDescriptor() == null) {
            this.configuration = configuration;
            // The creator is called only here, so one descriptor serves the controller's whole
            // life.
            super.init(agentDescriptorCreator.create(), configuration.getToken(), configuration.getServer(), configuration.getProxy());
            if (getAgentDescriptor().isSendsPing()) {
                initPingSchedular();
            }
        }
    }

    @Override
    public void stop() {
        stopPing();
        super.stop();
    }

    @Override
    public AgentStartInfo.ToolInfo getToolInfo() {
        return null;
    }

    @Override
    public Map<String, String> getConfigProperties() {
        // Returns null when there is no configuration or it yields no converters.
        if (configuration != null) {
            StringableConfiguration.PropConvertList propConverts = configuration.createPropConverters();
            if (propConverts != null) {
                return propConverts.asMap();
            }
        }
        return null;
    }

    public void onConfigurationChanged(SLAgentConfiguration agentConfiguration) {
        // Stored before the event is sent, so getConfigProperties already reflects the new values
        // during sending.
        this.configuration = agentConfiguration; // update to the new configuration
        sendConfigurationChangedEvent(agentConfiguration);
    }

    public void sendAnonymousExecutionEvent(boolean executionFound, ExecutionDescriptor executionData) {
        AgentEvent event = AgentEventsFactory.createAnonymousExecutionEvent(executionFound, executionData);
        // Events whose type the descriptor does not accept are dropped without a log line.
        if (isValidDescriptor(event.getType())) {
            getEventsDispatcher().addEvent(event);
            // Logs the event's Java class, not its event type.
            LOG.info("{} event was sent", event.getClass());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //      Implementation of TaskScheduler.Task
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        sendPingEvent();
    }

    @Override
    public String getName() {
        return PING_AGENT;
    }


    ///////////////////////////////////////////////////////////////////////////
    //      Handling Ping event
    ///////////////////////////////////////////////////////////////////////////

    // ping interval can be changed via either subclass override, or the property
    protected void initPingSchedular() {
        // The system property sl.agentPingSec overrides the default of 120 seconds. Zero or a
        // negative value turns pings off.
        int pingIntervalSecs = SystemPropertiesHelper.getIntProperty("sl.agentPingSec", DEFAULT_PING_INTERVAL_SEC);
        if (pingIntervalSecs <= 0) {
            LOG.info("ping interval is not defined (value={}), no ping event will be send", pingIntervalSecs);
            return;
        }

        LOG.info("ping will be send with interval {} secs", pingIntervalSecs);
        long pingIntervalMillis = TaskScheduler.toMillis(pingIntervalSecs);
        // Reuses an existing scheduler, so a later call reschedules on the same one.
        if (pingSchedular == null) {
            pingSchedular = new TaskScheduler(getName());
        }
        // Passes this controller as the task, so every tick calls run and sends one ping.
        this.pingSchedular.assignTaskForRepeateExecution(this, pingIntervalMillis);
    }

    protected void stopPing() {
        // Null when pings were never started, and then there is nothing to stop.
        if (pingSchedular != null) {
            pingSchedular.stop();
        }
    }

}
