/*
 * A single enum instance routes agent lifecycle notifications, messages, exceptions and events to
 * one DefaultAgentEventsController. Startup goes through notifyStart with a non-null
 * configuration, which initialises the controller, sends the start event and can register a JVM
 * shutdown hook that stops it. The sl.agentEventsEnable flag, read once at class load, gates only
 * start, shutdown, error messages and ERROR-level exceptions. Warning, info, super-user, event,
 * build and configuration calls always reach the controller. The controller is shared mutable
 * state and can be replaced through the generated setter.
 */
package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentEventAggregator;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.AgentEventsDispatcher;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

public enum AgentLifeCycle {

    INSTANCE;

    private static Logger LOG = LogFactory.getLogger(AgentLifeCycle.class);

    @Getter
    @Setter
    private DefaultAgentEventsController eventsController = new DefaultAgentEventsController();

    private static final boolean reportEvents;

    static {
        // Read only in the static initializer with true passed as the default, so changing the
        // property afterwards has no effect.
        reportEvents = SystemPropertiesHelper.getBoolProperty("sl.agentEventsEnable", true);
    }

    public static void initEventController(AgentDescriptorCreator agentDescriptorCreator,
                                           SLAgentConfiguration configuration) {
        INSTANCE.eventsController.init(agentDescriptorCreator, configuration);
    }

    public static boolean notifyStart(AgentDescriptorCreator descriptorCreator,
                                      SLAgentConfiguration configuration) {
        return notifyStart(descriptorCreator, configuration, true);
    }

    /**
     * A null configuration returns false without initialising anything. Otherwise the controller
     * is initialised even when reporting is disabled, and true is returned.
     */
    public static boolean notifyStart(AgentDescriptorCreator descriptorCreator,
                                      SLAgentConfiguration configuration,
                                      boolean createShutdownHook) {
        if (configuration == null) {
            LOG.warn("cannot send {} event due to 'null' configuration", AgentEventCode.AGENT_STARTED);
            return false;
        }

        LOG.info("starting ...");
        initEventController(descriptorCreator, configuration);
        notifyStart(createShutdownHook);
        return true;
    }

    /**
     * When reporting is disabled, neither the start event nor the shutdown hook is set up.
     */
    public static void notifyStart(boolean createShutdownHook) {
        if (reportEvents) {
            INSTANCE.eventsController.sendStartEvent();
            if(createShutdownHook) {
                // The hook calls notifyShutdown at JVM exit. Each call with createShutdownHook set
                // registers another hook.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        AgentLifeCycle.notifyShutdown();
                    }
                });
            }
        }
    }


    public static void notifyStartError(AgentDescriptorCreator descriptorCreator,
                                        SLAgentConfiguration configuration,
                                        String error) {

        // The error is sent only when start succeeded, that is, when the configuration was not
        // null.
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
            // The error is logged locally only when reporting is enabled, after it has been sent.
            LOG.error(error);
        }
    }

    public static void notifyInstrumentMethodException(Class<?> scope,
                                                       String methodName,
                                                       Exception e) {
        notifyException(scope, String.format("Failed to instrument method '%s'", methodName), e);
    }

    public static void notifyInstrumentClassException(Class<?> scope,
                                                      String reason,
                                                      Exception e) {
        notifyException(scope, String.format("Failed to instrument class: '%s'.", reason), e);
    }

    public static void notifyException(Class<?> scope,
                                       String msg,
                                       Exception e) {
        // The cast selects the Throwable overload; without it the call would resolve to this same
        // method and recurse.
        notifyException(scope, msg, (Throwable)e);
    }

    /**
     * Sent regardless of reportEvents, unlike the ERROR-level notifyException.
     */
    public static void notifyExceptionWarning(Class<?> scope,
                                       String msg,
                                       Throwable e) {
       INSTANCE.handleExceptionMessage(scope, msg, e, AgentEventsController.NotifMsgLevel.WARNING);
    }

    public static void notifyException(Class<?> scope,
                                       String msg,
                                       Throwable e) {
        if (reportEvents) {
            INSTANCE.handleExceptionMessage(scope, msg, e, AgentEventsController.NotifMsgLevel.ERROR);
        }
    }


    public static void notifyExceptionInfo(Class<?> scope,
                                       String msg,
                                       Throwable e) {
        INSTANCE.handleExceptionMessage(scope, msg, e, AgentEventsController.NotifMsgLevel.INFO);
    }


    public static void notifyWarningMsg(String warning) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.WARNING, warning);
        // Always logged locally, whereas notifyErrorMsg logs only when reporting is on.
        LOG.warn(warning);
    }

    public static void notifyInfoMsg(String msg) {
        // Info messages are sent but not logged locally.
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
        // verifyTimeClock(false) runs first. If a time-clock dispatcher is then present, its clock
        // overwrites the event's UTC millisecond timestamp. Otherwise the event is sent with the
        // timestamp it already carries.
        AgentLifeCycle.INSTANCE.eventsController.verifyTimeClock(false);
        if (null != AgentLifeCycle.INSTANCE.eventsController.getTimeClockDispatcher()) {
            event.setUtcTimestamp_ms(AgentLifeCycle.INSTANCE.eventsController.getTimeClockDispatcher().getTimeClock());
        }
        AgentLifeCycle.INSTANCE.eventsController.sendEvent(event);
    }


    public static void notifyConfigurationChange(SLAgentConfiguration configuration) {
        INSTANCE.eventsController.onConfigurationChanged(configuration);
    }

    public static void notifyAnonymousExecutionEvent(final boolean executionFound,
                                                     final ExecutionDescriptor executionData) {
        INSTANCE.eventsController.sendAnonymousExecutionEvent(executionFound, executionData);
    }

    public static boolean notifyBuildEnd(final EndBuildEventRequest endBuildRequest) {
        // The result is the controller's own success flag for the build-end request.
        return INSTANCE.eventsController.sendBuildEndEvent(endBuildRequest);
    }

    public static void notifyMsgCollectionEvent(AgentEventCode eventCode, Collection<String> messages) {
        INSTANCE.eventsController.sendMsgCollectionEvent(eventCode, messages);
    }

    public static void notifyInvalidConfigurationAgentDisabledErrorEvent(Collection<String> messages) {
        // Wraps the messages with the fixed INVALID_CONFIGURATION_AGENT_DISABLED code.
        notifyMsgCollectionEvent(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, messages);
    }

    private void handleExceptionMessage(Class<?> scope,
                                        String msg,
                                        Throwable e,
                                        AgentEventsController.NotifMsgLevel notifMsgLevel) {
        // Every exception level goes through the super-user exception channel; any reportEvents
        // check happens in the callers, not here.
        eventsController.sendSuperUserExceptionMessage(notifMsgLevel, scope, msg, e);
    }

    /**
     * Registers the given aggregator with the events dispatcher, if one is available.
     * @param agentEventAggregator the aggregator to register to the event dispatcher.
     */
    public static void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> agentEventAggregator) {
        // The controller is non-null unless the setter cleared it, and the dispatcher may be
        // absent. Either way the aggregator is then silently not registered.
        DefaultAgentEventsController instanceEventsController = AgentLifeCycle.INSTANCE.getEventsController();
        if(instanceEventsController != null) {
            AgentEventsDispatcher eventsDispatcher = instanceEventsController.getEventsDispatcher();
            if(eventsDispatcher != null) {
                eventsDispatcher.registerAgentEventAggregator(agentEventAggregator);
            }
        }
    }
}
