package io.velradex.onpremise.agents.commons.lifecycle.events;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

import java.util.Collection;

/**
 * This singleton defines an interface and actions for the agent life cycle callbacks. Agent code should call it's methods
 * during the different life cycle phases of the agent.
 *
 */
public enum AgentLifeCycle {

    INSTANCE;

    private static Logger LOG = LogFactory.getLogger(AgentLifeCycle.class);

    private DefaultAgentEventsController eventsController = new DefaultAgentEventsController();

    private static final boolean reportEvents = SystemPropertiesHelper.getBoolProperty("sl.agentEventsEnable", true);

    public static void initEventController(AgentDescriptorCreator agentDescriptorCreator, SLAgentConfiguration configuration) {
        INSTANCE.eventsController.init(agentDescriptorCreator, configuration);
    }

    public static boolean notifyStart(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration) {
        return notifyStart(descriptorCreator, configuration, true);
    }

    public static boolean notifyStart(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration, boolean createShutdownHook) {
        if (configuration == null) {
            LOG.warn("cannot send {} event due to 'null' configuration", AgentEventCode.AGENT_STARTED);
            return false;
        }

        LOG.info("starting ...");
        initEventController(descriptorCreator, configuration);
        notifyStart(createShutdownHook);

        return true;
    }

    public static void notifyStart(boolean createShutdownHook) {
        if (reportEvents) {
            INSTANCE.eventsController.sendStartEvent();
            if (createShutdownHook) {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        notifyShutdown();
                    }
                });
            }
        }
    }

    public static void notifyStartError(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration, String error) {
        if (notifyStart(descriptorCreator, configuration)) {
            notifyErrorMsg(error);
        }
    }

    public static void notifyShutdown() {
        if (reportEvents) {
            LOG.info("shutting down ...");
            INSTANCE.eventsController.stop();
        }
    }

    public static void notifyErrorMsg(String error) {
        if (reportEvents) {
            INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.ERROR, error);
            LOG.error(error);
        }
    }

    public static void notifyInstrumentMethodException(Class<?> scope, String methodName, Exception e) {
        notifyException(scope, String.format("Failed to instrument method '%s'", methodName), e);
    }

    public static void notifyException(Class<?> scope, String msg, Exception e) {
        notifyException(scope, msg, (Throwable)e);
    }

    public static void notifyExceptionWarning(Class<?> scope, String msg, Throwable e) {
        INSTANCE.handleExceptionMessage(scope, msg, e, AgentEventsController.NotifMsgLevel.WARNING);
    }

    public static void notifyException(Class<?> scope, String msg, Throwable e) {
        if (reportEvents) {
            INSTANCE.handleExceptionMessage(scope, msg, e, AgentEventsController.NotifMsgLevel.ERROR);
        }
    }

    public static void notifyExceptionInfo(Class<?> excp, String msg, Throwable e) {
        INSTANCE.handleExceptionMessage(excp, msg, e, AgentEventsController.NotifMsgLevel.INFO);
    }

    public static void notifyWarningMsg(String warning) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.WARNING, warning);
        LOG.warn(warning);
    }

    public static void notifyInfoMsg(String msg) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.INFO, msg);
    }

    public static void notifySuperUserMsg(AgentEventsController.NotifMsgLevel level, String msg) {
        INSTANCE.eventsController.sendSuperUserMessage(level, msg);
    }

    public static void notifyEvent(AgentEventCode eventCode) {
        INSTANCE.eventsController.sendSimpleEvent(eventCode);
    }

    public static void notifyEvent(AgentEvent agentEvent) {
        INSTANCE.eventsController.sendEvent(agentEvent);
    }

    public static void notifyMsgEvent(AgentEventCode eventCode, String msg) {
        INSTANCE.eventsController.sendMessageEvent(eventCode, msg);
    }

    public static void notifyFootprintsQueueOverflow(FootprintsQueueOverflowEvent event) {
        INSTANCE.eventsController.verifyTimeClock(false);
        if (null != INSTANCE.eventsController.getTimeClockDispatcher()) {
            event.setUtcTimestamp_ms(INSTANCE.eventsController.getTimeClockDispatcher().getTimeClock());
        }
        INSTANCE.eventsController.sendEvent(event);
    }

    public static void notifyConfigurationChange(SLAgentConfiguration configuration) {
        INSTANCE.eventsController.onConfigurationChanged(configuration);
    }

    public static void notifyAnonymousExecutionEvent(boolean executionFound, ExecutionDescriptor executionData) {
        INSTANCE.eventsController.sendAnonymousExecutionEvent(executionFound, executionData);
    }

    public static boolean notifyBuildEnd(EndBuildEventRequest endBuildRequest) {
        return INSTANCE.eventsController.sendBuildEndEvent(endBuildRequest);
    }

    public static void notifyMsgCollectionEvent(AgentEventCode eventCode, Collection<String> messages) {
        INSTANCE.eventsController.sendMsgCollectionEvent(eventCode, messages);
    }

    public static void notifyInvalidConfigurationAgentDisabledErrorEvent(Collection<String> messages) {
        notifyMsgCollectionEvent(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, messages);
    }

    /**********************************
     * private methods
     **********************************/
    private void handleExceptionMessage(Class<?>excp, String msg, Throwable e, AgentEventsController.NotifMsgLevel notifMsgLevel) {
        eventsController.sendSuperUserExceptionMessage(notifMsgLevel, excp, msg, e);
    }

    @Generated
    public DefaultAgentEventsController getEventsController() {
        return eventsController;
    }

    @Generated
    public void setEventsController(DefaultAgentEventsController eventsController) {
        this.eventsController = eventsController;
    }
}
