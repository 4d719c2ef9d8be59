/*
 * Talks to the server's test-execution endpoints on behalf of the agent. Start and end calls
 * resolve the lab id through LabIdResolver, build a URL in Routes and send a POST or DELETE with
 * retry. They then log, print a console status and, when an events controller was given, emit a
 * created, deleted or error event. Lookups send a GET to a v4 URL, unwrap the execution from the
 * reply and update a state shared by every instance, so the active or no-active console status is
 * printed only when it changes. HTTP errors on lookups also disable sending on the client.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersKey;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.consolemsg.ConsoleMessage;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);

    /**
     * Path segments of the endpoint used for starting and ending executions; lookups use v4
     * instead.
     */
    private static final String[] URL_PATHS_V3 = {"v3", "testExecution"};

    /**
     * Shown in logs and events in place of a null execution id, which is what the anonymous start
     * and end calls pass.
     */
    protected static final String ANONYMOUS_EXECUTION = "anonymous execution";
    private static final String FAILED_CREATE_EXECUTION_FMT = "Failed to create execution '%s': %s";
    private static final String FAILED_DELETE_EXECUTION_FMT = "Failed to delete execution '%s': %s";

    /**
     * Read by isCalibrationLearning together with a system property; either source can switch
     * calibration learning on.
     */
    private static final String CALIBRATION_LEARNING_ENV_VAR = "SL_CALIBRATION_LEARNING";

    /**
     * Static, so the last observed active/no-active state is shared by all handlers in the
     * process; it starts unknown so that the first completed lookup prints a status whichever way
     * it goes.
     */
    private static final AtomicReference<ExecutionState> currentState = new AtomicReference<>(ExecutionState.INIT_UNKNOWN);

    /**
     * May be null, in which case notifications are only logged and no events or super-user
     * messages are sent.
     */
    private AgentEventsController eventsController;

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
        this(token, server, proxyConfig, null);
    }

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig, AgentEventsController eventsController) {
        super(token, server, proxyConfig);
        this.eventsController = eventsController;
    }


    @Override
    public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String labId, String testGroupId) {
        // The resolved lab id goes into the request body, while test stage and test group pass
        // through unchanged; calibration learning is read anew on each start.
        String activeLabId = LabIdResolver.resolve(buildSessionData, labId);
        boolean executionCreated = sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                                                             new StartExecutionRequest(buildSessionData, activeLabId, testStage,
                                                                                       AgentId.getAgentId(), testGroupId, isCalibrationLearning()), null);
        // Success means the server answered 201; anonymous executions show a dash in place of an
        // execution id.
        if (executionCreated) {
            CONSOLE_LOG.status(ConsoleMessage.TEST_STAGE_OPENED_BY_AGENT, PlaceholdersValues.create()
                    .with(PlaceholdersKey.TEST_STAGE, testStage)
                    .with(PlaceholdersKey.EXECUTION_ID, "-"));
        }
        return executionCreated;
    }

    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String labId, String testGroupId) {
        String activeLabId = LabIdResolver.resolve(buildSessionData, labId);
        // Unlike the anonymous form, the execution id is put in the body and also passed on, so
        // logs and events name it.
        boolean executionCreated = sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                                                             new StartExecutionRequest(executionId, buildSessionData, activeLabId, testStage,
                                                                                       AgentId.getAgentId(), testGroupId, isCalibrationLearning()), executionId);
        if (executionCreated) {
            CONSOLE_LOG.status(ConsoleMessage.TEST_STAGE_OPENED_BY_AGENT, PlaceholdersValues.create()
                    .with(PlaceholdersKey.TEST_STAGE, testStage)
                    .with(PlaceholdersKey.EXECUTION_ID, executionId));
        }
        return executionCreated;
    }

    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String labId, String testGroupId) {
        String activeLabId = LabIdResolver.resolve(buildSessionData, labId);
        // Ending sends no body: lab id, agent id and test group travel as query parameters, and a
        // null execution id leaves the executionId parameter out.
        boolean executionClosed = sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), activeLabId, null, AgentId.getAgentId(), testGroupId), null);
        if (executionClosed) {
            CONSOLE_LOG.status(ConsoleMessage.TEST_STAGE_CLOSED_BY_AGENT, PlaceholdersValues.create()
                    .with(PlaceholdersKey.TEST_STAGE, "-")
                    .with(PlaceholdersKey.EXECUTION_ID, "-"));
        }
        return executionClosed;
    }

    @Override
    public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String labId, String testGroupId) {
        String activeLabId = LabIdResolver.resolve(buildSessionData, labId);
        // Closed only on a 202 reply; the console line names the execution but shows a dash for
        // the stage, which is not known here.
        boolean executionClosed = sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), activeLabId, executionId, AgentId.getAgentId(), testGroupId), executionId);
        if (executionClosed) {
            CONSOLE_LOG.status(ConsoleMessage.TEST_STAGE_CLOSED_BY_AGENT, PlaceholdersValues.create()
                    .with(PlaceholdersKey.TEST_STAGE, "-")
                    .with(PlaceholdersKey.EXECUTION_ID, executionId));
        }
        return executionClosed;
    }


    @Override
    public ExecutionData getActiveExecution(String labId) {
        // The lab id is used as given, not passed through LabIdResolver.
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId);
            return sendGetExecutionRequest(url, labId);
        } catch (HttpExceptions.SLHttpException slHttpException) {
            LOG.error("Failed to get active execution for labId:'{}' (SLHttpException)", labId, slHttpException);
            // An HTTP-level failure turns sending off on the client, and null is returned just as
            // for a missing execution, so callers can't tell the two apart.
            getHttpClient().disableSending();
            return null;
        } catch (Exception e) {
            LOG.error("Failed to get active execution for labId:'{}'", labId, e);
            return null;
        }
    }

    @Override
    public ExecutionData getExecution(String labId, String executionId) {
        try {
            // Same as getActiveExecution, but the URL adds the executionId query parameter.
            String url = Routes.buildGetExecutionUrl(getServer(), labId, executionId);
            return sendGetExecutionRequest(url, labId);
        } catch (HttpExceptions.SLHttpException slHttpException) {
            LOG.error("Failed to get execution for executionId:{}, labId:{}' (SLHttpException)", executionId, labId, slHttpException);
            getHttpClient().disableSending();
            return null;
        } catch (Exception e) {
            LOG.error("Failed to get execution for executionId:{}, labId:{}'", executionId, labId, e);
            return null;
        }
    }


    @Override
    public ExecutionResolution getExecutionWithFullStatus(String labId, String executionId) {
        try {
            String url = Routes.buildGetExecutionUrlWithFullStatus(getServer(), labId, executionId);
            // Wrapping keeps a failed request (ofFailure) apart from a successful one with no
            // execution, which is ofSuccess with null.
            return ExecutionResolution.ofSuccess(sendGetExecutionRequest(url, labId));
        } catch (HttpExceptions.SLHttpException slHttpException) {
            LOG.error("Failed to get execution with full status for executionId:{}, labId:{}' (SLHttpException)", executionId, labId, slHttpException);
            getHttpClient().disableSending();
            return ExecutionResolution.ofFailure();
        } catch (Exception e) {
            LOG.error("Failed to get execution with full status for executionId:{}, labId:{}'", executionId, labId, e);
            return ExecutionResolution.ofFailure();
        }
    }

    /**
     * Shared by the three lookups: sends a GET with retry and returns the execution, or null when
     * the status isn't OK or no execution id came back; exceptions from the client are left to the
     * callers.
     */
    protected ExecutionData sendGetExecutionRequest(String url, String labId) {

        SLHttpResult<GetExecutionResponse> response = getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), url, GetExecutionResponse.class, true));

        if (!response.isStatusCodeOk()) {
            return null;
        }

        GetExecutionResponse getExecutionResponse = response.getResponseObject();

        ExecutionData executionData = getExecutionResponse.getExecutionData();

        // An execution object without an id counts as no execution, so it also moves the state to
        // NO_ACTIVE.
        if (executionData != null && executionData.getExecutionId() == null) {
            executionData = null;
        }

        // Console status is printed only when the active/no-active state changes
        if (executionData != null) {
            LOG.info("Found execution {} for labId:'{}'", executionData, labId);
            // Each compareAndSet succeeds only from the named prior state, so ACTIVE to ACTIVE
            // prints nothing; e.g. lookups that find, find, then miss print the detected message
            // once, then the no-stage message once.
            if (currentState.compareAndSet(ExecutionState.NO_ACTIVE, ExecutionState.ACTIVE) ||
                    currentState.compareAndSet(ExecutionState.INIT_UNKNOWN, ExecutionState.ACTIVE)) {
                CONSOLE_LOG.status(ConsoleMessage.ACTIVE_TEST_STAGE_DETECTED);
            }
        } else {
            LOG.info("Execution was not found for labId '{}'", labId);
            // Mirror of the branch above: only the first miss after an active or unknown state
            // prints the no-active message.
            if (currentState.compareAndSet(ExecutionState.ACTIVE, ExecutionState.NO_ACTIVE) ||
                    currentState.compareAndSet(ExecutionState.INIT_UNKNOWN, ExecutionState.NO_ACTIVE)) {
                CONSOLE_LOG.status(ConsoleMessage.NO_TEST_STAGE_ACTIVE);
            }
        }

        return executionData;
    }

    /**
     * Posts the start request with retry; any exception is reported as a create error instead of
     * being thrown, so callers only see false.
     */
    protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request, String executionId) {
        try {
            SLHttpResult<String> slHttpResult = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), url, request, String.class));
            int statusCode = slHttpResult.getStatusCode();

            // Only 201 counts as created; any other code, 200 included, is reported with the code
            // in the message.
            if (statusCode == 201) {
                notifyExecutionIdCreated(executionId);
                return true;
            }

            notifyExecutionCreateError(executionId, "agent received response status " + statusCode);
            return false;
        } catch (Exception e) {
            notifyExecutionCreateError(executionId, "exception - " + ExceptionStackTrace.toString(e));
            return false;
        }
    }

    /**
     * Deletes with retry and reports like sendStartExecutionRequest, but success is 202 and the
     * messages speak of deletion.
     */
    protected boolean sendEndExecutionRequest(String url, String executionId) {
        try {
            SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRetry(new SLHttpRequest<>(getTag(), url, String.class));
            int statusCode = httpResponse.getStatusCode();
            if (statusCode == 202) {
                this.notifyExecutionIdDeleted(executionId);
                return true;
            }
            notifyExecutionDeleteError(executionId, "agent received response status " + statusCode);
            return false;
        } catch (Exception e) {
            this.notifyExecutionDeleteError(executionId, "exception - " + ExceptionStackTrace.toString(e));
            return false;
        }
    }


    /**
     * Logs, and if a controller exists calls verifyTimeClock(false) before emitting a created
     * event that carries the id (or the anonymous label) and the dispatcher's time clock.
     */
    protected void notifyExecutionIdCreated(String executionId) {
        LOG.info("Execution {} was created", this.executionIdString(executionId));
        if (eventsController != null) {
            eventsController.verifyTimeClock(false);
            eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdCreatedEvent(
                    executionIdString(executionId), eventsController.getTimeClockDispatcher().getTimeClock()));
        }
    }

    protected void notifyExecutionCreateError(String executionId, String reason) {
        this.notifyExecutionCreateDeleteError(FAILED_CREATE_EXECUTION_FMT, executionId, reason);
    }

    /**
     * Same shape as notifyExecutionIdCreated, emitting a deleted event instead.
     */
    protected void notifyExecutionIdDeleted(String executionId) {
        LOG.info("The end execution request for {} was accepted successfully", this.executionIdString(executionId));
        if (eventsController != null) {
            eventsController.verifyTimeClock(false);
            eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdDeletedEvent(
                    executionIdString(executionId), eventsController.getTimeClockDispatcher().getTimeClock()));
        }
    }

    protected void notifyExecutionDeleteError(String executionId, String reason) {
        this.notifyExecutionCreateDeleteError(FAILED_DELETE_EXECUTION_FMT, executionId, reason);
    }

    /**
     * Formats, logs at info and forwards to super users as an INFO message; e.g. a 500 on an
     * anonymous start yields Failed to create execution 'anonymous execution': agent received
     * response status 500.
     */
    private void notifyExecutionCreateDeleteError(String errorFormat, String executionId, String reason) {

        String error = String.format(errorFormat, this.executionIdString(executionId), reason);
        LOG.info(error);
        if (eventsController != null) {
            eventsController.sendSuperUserMessage(AgentEventsController.NotifMsgLevel.INFO, error);
        }
    }

    private String executionIdString(String executionId) {
        return executionId != null ? executionId : ANONYMOUS_EXECUTION;
    }

    /**
     * Tag passed into every SLHttpRequest this handler sends.
     */
    @Override
    public String getTag() {
        return "TST";
    }


    /**
     * Builds the request URLs: start and end use v3/testExecution with the agent id as a query
     * parameter, while lookups put the lab id into the v4 path.
     */
    static class Routes {

        static String buildStartExecutionUrl(String server) {
            return createRootUrlBuilder_v3(server).build();
        }

        /**
         * Adds the lab id, the agent id and, through withNonNullQueryParam, the test group id to
         * the v3 root, then adds executionId only for colored executions.
         */
        private static String buildEndExecutionUrl(String server, String labId, String executionId, String agentId, String testGroupId) {
            UrlBuilder urlBuilder = buildUrlWithLabIdParam(server, labId).
                    withQueryParam("agentId", agentId).
                    withNonNullQueryParam("testGroupId", testGroupId);

            if (executionId == null) {
                return urlBuilder.build();
            }

            return urlBuilder.withQueryParam("executionId", executionId).build();
        }

        static String buildGetExecutionUrl(String server, String labId) {
            return createRootUrlBuilder_v4(server, labId).build();
        }

        static String buildGetExecutionUrl(String server, String labId, String executionId) {
            return createRootUrlBuilder_v4(server, labId)
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        /**
         * Same as the per-execution lookup URL, plus includeFullStatus=true.
         */
        static String buildGetExecutionUrlWithFullStatus(String server, String labId, String executionId) {
            return createRootUrlBuilder_v4(server, labId)
                    .withQueryParam("includeFullStatus", "true")
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        private static UrlBuilder createRootUrlBuilder_v3(String server) {
            return (new UrlBuilder()).withHost(server).withPath(URL_PATHS_V3).withQueryParam("agentId", AgentId.getAgentId());
        }

        /**
         * The lab id becomes a path segment here, e.g. v4/testExecution/lab1 followed by the
         * agentId query parameter.
         */
        private static UrlBuilder createRootUrlBuilder_v4(String server, String labId) {
            return (new UrlBuilder()).withHost(server)
                    .withPath("v4", "testExecution", labId)
                    .withQueryParam("agentId", AgentId.getAgentId());
        }

        private static UrlBuilder buildUrlWithLabIdParam(String server, String labId) {
            return createRootUrlBuilder_v3(server).withQueryParam("labId", labId);
        }

    }

    /**
     * Last lookup outcome; INIT_UNKNOWN is only ever left, never re-entered, so each later state
     * change prints exactly one console line.
     */
    enum ExecutionState {
        INIT_UNKNOWN,
        ACTIVE,
        NO_ACTIVE,
    }

    /**
     * True if the sl.calibrationLearning system property is true or the environment variable
     * parses as true; a missing variable counts as false.
     */
    private boolean isCalibrationLearning() {
        return SystemPropertiesHelper.getBoolProperty("sl.calibrationLearning") ||
                parseBooleanValue(System.getenv(CALIBRATION_LEARNING_ENV_VAR), false);
    }

    /**
     * Case-insensitive: TRUE gives true, False gives false, and anything else, null included,
     * gives the default.
     */
    private boolean parseBooleanValue(String value, boolean defaultValue) {
        return "true".equalsIgnoreCase(value) ? true :
                "false".equalsIgnoreCase(value) ? false : defaultValue;
    }
}
