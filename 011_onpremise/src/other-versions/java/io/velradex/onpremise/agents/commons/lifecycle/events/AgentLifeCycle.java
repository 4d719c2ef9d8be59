/*
 * A process-wide singleton that routes agent lifecycle notifications to one shared
 * DefaultAgentEventsController: start, shutdown, plain messages, exceptions, typed events,
 * configuration changes and build end. The start path sets up the controller from the
 * configuration, sends the start event and can register a JVM shutdown hook that later calls
 * notifyShutdown to stop the controller. Most other static methods pass straight through to the
 * controller, and some also write to the local log. Exception notifications build one message from
 * the scope, the text and the stack trace. Messages sent before initEventController reach a
 * controller that has no descriptor, token or server yet.
 */
package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController.NotifMsgLevel;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import lombok.Setter;

public enum AgentLifeCycle {

    INSTANCE;

    private static Logger LOG = LogFactory.getLogger(AgentLifeCycle.class);
    /**
     * Every static method reads this field at call time, so the generated setter swaps the
     * controller used by all later notifications.
     */
    @Setter
    private DefaultAgentEventsController eventsController = new DefaultAgentEventsController();

    public static void initEventController(AgentDescriptorCreator agentDescriptorCreator, SLAgentConfiguration configuration) {
        INSTANCE.eventsController.init(agentDescriptorCreator, configuration);
    }

    public static boolean notifyStart(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration) {
        return notifyStart(descriptorCreator, configuration, true);
    }


    /**
     * Returns false only for a null configuration, and then sends nothing. Otherwise it returns
     * true whether or not the events were delivered.
     */
    public static boolean notifyStart(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration, boolean createShutdownHook) {
        if (configuration == null) {
            LOG.warn("cannot send {} event due to 'null' configuration", AgentEventCode.AGENT_STARTED);
            return false;
        }

        LOG.info("starting ...");
        // The controller ignores a second init once it has a descriptor, so a repeated start keeps
        // the first configuration but still sends another start event.
        initEventController(descriptorCreator, configuration);
        notifyStart(createShutdownHook);

        return true;
    }

    /**
     * Each call with true registers a new hook, so starting twice makes notifyShutdown run twice
     * at JVM exit.
     */
    public static void notifyStart(boolean createShutdownHook) {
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

    public static void notifyStartError(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration, String error) {
        // The error is reported only after a successful start, so on the server it follows the
        // start event, and it is dropped if the configuration is null.
        if (notifyStart(descriptorCreator, configuration)) {
            notifyErrorMsg(error);
        }
    }

    public static void notifyShutdown() {
        LOG.info("shutting down ...");
        INSTANCE.eventsController.stop();
    }

    public static void notifyErrorMsg(String error) {
        INSTANCE.eventsController.sendMessage(NotifMsgLevel.ERROR, error);
        // Errors and warnings are also logged locally. Info and super-user messages go only to the
        // controller.
        LOG.error(error);
    }

    public static void notifyInstrumentMethodException(Class<?> scope, String methodName, Exception e) {
        notifyException(scope, String.format("Failed to instrument method '%s'", methodName), e);
    }

    public static void notifyException(Class<?> scope, String msg, Exception e) {
        // The cast picks the Throwable overload. Without it this call would resolve to this same
        // method and recurse without end.
        notifyException(scope, msg, ((Throwable)e));
    }

    public static void notifyExceptionWarning(Class<?> scope, String msg, Throwable e) {
        INSTANCE.handleExceptionMessage(scope, msg, e, NotifMsgLevel.WARNING);
    }

    public static void notifyException(Class<?> scope, String msg, Throwable e) {
        INSTANCE.handleExceptionMessage(scope, msg, e, NotifMsgLevel.ERROR);
    }

    public static void notifyExceptionInfo(Class<?> scope, String msg, Throwable e) {
        INSTANCE.handleExceptionMessage(scope, msg, e, NotifMsgLevel.INFO);
    }

    public static void notifyWarningMsg(String warning) {
        INSTANCE.eventsController.sendMessage(NotifMsgLevel.WARNING, warning);
        LOG.warn(warning);
    }

    public static void notifyInfoMsg(String msg) {
        INSTANCE.eventsController.sendMessage(NotifMsgLevel.INFO, msg);
    }

    public static void notifySuperUserMsg(NotifMsgLevel level, String msg) {
        INSTANCE.eventsController.sendMessage(level, msg);
    }


    public static void notifyEvent(AgentEventCode eventCode) {
        INSTANCE.eventsController.sendSimpleEvent(eventCode);
    }

    public static void notifyMsgEvent(AgentEventCode eventCode, String msg) {
        INSTANCE.eventsController.sendMessageEvent(eventCode, msg);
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

    /**
     * Unlike the plain message methods, this sends through sendSuperUserMessage. It logs at info
     * whatever the level.
     */
    private void handleExceptionMessage(Class<?> scope, String msg, Throwable e, NotifMsgLevel notifMsgLevel) {
        // A null scope is allowed. For example, scope com.x.A and msg "Failed to instrument method
        // 'foo'" give "Failed to instrument method 'foo', exception at class com.x.A : " followed
        // by the stack trace.
        String scopeMsg = scope != null? "class " + scope.getName(): "unknown scope";
        String fullMsg = String.format("%s, exception at %s : %s", msg, scopeMsg, ExceptionStackTrace.toString(e));
        eventsController.sendSuperUserMessage(notifMsgLevel, fullMsg);
        LOG.info(fullMsg);
    }

}
