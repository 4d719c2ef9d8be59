/*
 * Formats user-facing warnings about footprint delivery (rejection by the back end, disabled
 * sending, exhausted retries, queue overflow, submission errors) and about remote configuration
 * results, then reports them through AgentLifeCycle. Most methods both raise a lifecycle
 * notification and write the same text to the local log. notifySubmitError, the overflow-data
 * overload of notifyQueueFull and notifyRemoteConfigurationIgnored report only to the lifecycle.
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
 * Lombok's UtilityClass adds a private constructor that throws, so the class is never
 * instantiated.
 */
@UtilityClass
public final class CockpitNotifier {

    private static Logger LOG = LogFactory.getLogger(CockpitNotifier.class);

    /**
     * The execution is inserted through its string form inside braces, followed by the HTTP status
     * code and status message of the result.
     */
    private final static String DATA_REJECTED_MSG_FMT = "Footprints for execution:{%s} were rejected by the back-end with status %s, error:[%s]";
    private final static String AGENT_FAILED_PREFIX = "Agent failed to send footprints for testStage:";
    private final static String POSSIBLE_DATA_LOSS_MSG = "This may cause data loss and incorrect coverage.";
    private final static String FAILURE_MSG_FMT = AGENT_FAILED_PREFIX + "'%s'; error:[%s]";
    /**
     * For a test stage named e2e this yields: Agent failed to send footprints for testStage:'e2e'
     * after several retries. This may cause data loss and incorrect coverage.
     */
    private final static String DATA_LOSS_MSG_FMT = AGENT_FAILED_PREFIX + "'%s' after several retries. " + POSSIBLE_DATA_LOSS_MSG;
    private final static String QUEUE_FULL_MSG_FMT = AGENT_FAILED_PREFIX + "'%s' because of queue overflow. " + POSSIBLE_DATA_LOSS_MSG;
    private final static String FOOTPRINTS_SEND_DISABLE_MSG_FMT = "Agent stop sending footprints for testStage:'%s' due to configuration value 'sendFootprints'=false.";

    public static void notifyDataReject(SLHttpResult<Void> slResult, ExecutionDescriptor execution) {
        String msg = String.format(DATA_REJECTED_MSG_FMT, execution, slResult.getStatusCode(), slResult.getStatusMessage());
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING,msg);
        LOG.warn(msg);
    }

    public static void notifyFootprintsSendDisable(ExecutionDescriptor execution) {
        String msg = String.format(FOOTPRINTS_SEND_DISABLE_MSG_FMT, execution.getTestStage());
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING,msg);
        LOG.warn(msg);
    }

    public static void notifyDataLoss(ExecutionDescriptor execution) {
        String msg = String.format(DATA_LOSS_MSG_FMT, execution.getTestStage());
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING,msg);
        LOG.warn(msg);
    }

    public static void notifyQueueFull(ExecutionDescriptor execution) {
        String msg = String.format(QUEUE_FULL_MSG_FMT, execution.getTestStage());
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING,msg);
        LOG.warn(msg);
    }

    /**
     * This overload forwards structured overflow data as an event, with no formatted message or
     * log line.
     */
    public static void notifyQueueFull(FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowData) {
        AgentLifeCycle.notifyFootprintsQueueOverflow(new FootprintsQueueOverflowEvent(overflowData));
    }

    public static void notifySubmitError(Throwable exception, ExecutionDescriptor execution) {
        // The exception's message is embedded in the text; it is reported both as a
        // submission-error event and as an exception attributed to FootprintsServiceProxyHandler,
        // without a separate log call here.
        String errorMsg = String.format(FAILURE_MSG_FMT, execution.getTestStage(), exception.getMessage());
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, errorMsg);
        AgentLifeCycle.notifyException(FootprintsServiceProxyHandler.class, errorMsg, exception);
    }


    public static void notifyRemoteConfigurationChanged(String statusMsg) {
        String message = "Remote configuration was applied: " + statusMsg;

        AgentLifeCycle.notifyInfoMsg(message);
        LOG.info(message);
    }

    public static void notifyRemoteConfigurationIgnored(String statusMsg) {
        // The ignored case is raised as a lifecycle warning only, while the applied case above is
        // also logged at info level.
        AgentLifeCycle.notifyWarningMsg("Remote configuration was ignored: " + statusMsg);
    }
}
