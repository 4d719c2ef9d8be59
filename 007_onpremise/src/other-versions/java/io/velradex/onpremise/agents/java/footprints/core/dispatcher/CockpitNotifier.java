/*
 * Turns footprints sending problems, queue overflows and remote configuration outcomes into agent
 * lifecycle notifications through AgentLifeCycle, and several of them are also written to the
 * local log. Each method fills one of the message templates below with data from the execution
 * descriptor or the HTTP result, then routes it at the matching level or event code.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import lombok.experimental.UtilityClass;

/**
 * Utility class for notifying the cockpit of various events that might require attention from the user.
 *
 */
@UtilityClass
public final class CockpitNotifier {

    private static Logger LOG = LogFactory.getLogger(CockpitNotifier.class);

    public static final String POSSIBLE_DATA_LOSS_MSG = "This may cause data loss and incorrect coverage.";
    public static final String REMOTE_CONFIGURATION_APPLIED_MSG = "Remote configuration was applied: ";
    public static final String REMOTE_CONFIGURATION_IGNORED_MSG = "Remote configuration was ignored: ";

    /**
     * The first %s takes the string form of the whole ExecutionDescriptor, followed by the HTTP
     * status code and the status message.
     */
    private static final String DATA_REJECTED_MSG_FMT = "Footprints for execution:{%s} were rejected by the back-end with status %s, error:[%s]";
    private static final String AGENT_FAILED_PREFIX = "Agent failed to send footprints for testStage:";
    private static final String SUBMIT_ERROR_EXCEPTION_MSG_FMT = AGENT_FAILED_PREFIX + "'%s'; error:[%s]";
    /**
     * Example: testStage 'unit' with status 503 gives "Agent failed to send footprints for
     * testStage:'unit' after several retries with status 503. This may cause data loss and
     * incorrect coverage."
     */
    private static final String SUBMIT_ERROR_MSG_FMT = AGENT_FAILED_PREFIX + "'%s' after several retries with status %s. " + POSSIBLE_DATA_LOSS_MSG;
    private static final String FOOTPRINTS_SEND_DISABLE_MSG_FMT = "Agent stop sending footprints for testStage:'%s' due to configuration value 'sendFootprints'=false.";

    public static void notifyDataReject(SLHttpResult<Void> slResult, ExecutionDescriptor execution) {
        String warning = String.format(DATA_REJECTED_MSG_FMT, execution, slResult.getStatusCode(), slResult.getStatusMessage());

        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, warning);
        LOG.warn(warning);
    }

    public static void notifyFootprintsSendDisable(ExecutionDescriptor execution) {
        String warning = String.format(FOOTPRINTS_SEND_DISABLE_MSG_FMT, execution.getTestStage());

        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, warning);
        LOG.warn(warning);
    }

    public static void notifyQueueFull(FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowData) {
        // No text or log line is made here; the overflow data goes out as a typed
        // FootprintsQueueOverflowEvent.
        AgentLifeCycle.notifyFootprintsQueueOverflow(new FootprintsQueueOverflowEvent(overflowData));
    }

    public static void notifySubmitError(SLHttpResult<?> slResult, ExecutionDescriptor execution) {
        // A null result prints status 'unknown' instead of failing while formatting.
        String   errorMsg = String.format(SUBMIT_ERROR_MSG_FMT, execution.getTestStage(), slResult != null ? slResult.getStatusCode() : "unknown");

        // This is reported as a FOOTPRINTS_SUBMISSION_ERROR event, unlike rejections, which go out
        // as super-user warnings.
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, errorMsg);
        LOG.warn(errorMsg);
    }

    public static void notifySubmitError(Throwable exception, ExecutionDescriptor execution) {
        String   errorMsg = String.format(SUBMIT_ERROR_EXCEPTION_MSG_FMT, execution.getTestStage(), exception.getMessage());

        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, errorMsg);
        // The exception itself is passed on, attributed to FootprintsServiceProxyHandler, in place
        // of a plain log warning.
        AgentLifeCycle.notifyException(FootprintsServiceProxyHandler.class, errorMsg, exception);
    }

    public static void notifyRemoteConfigurationChanged(String statusMsg) {
        String message = REMOTE_CONFIGURATION_APPLIED_MSG + statusMsg;

        AgentLifeCycle.notifyInfoMsg(message);
        LOG.info(message);
    }

    public static void notifyRemoteConfigurationIgnored(String statusMsg) {
        // Raised only as a warning message; unlike the applied case, it is not written to the
        // local log.
        AgentLifeCycle.notifyWarningMsg(REMOTE_CONFIGURATION_IGNORED_MSG + statusMsg);
    }
}
