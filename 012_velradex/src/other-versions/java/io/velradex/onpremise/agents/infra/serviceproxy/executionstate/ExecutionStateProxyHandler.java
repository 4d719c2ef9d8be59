/*
 * Calls the server's test-execution endpoints for the agent. Start methods POST a request body to
 * the v3 route, end methods send a DELETE to the same route with query parameters, and lookups GET
 * from v4 routes that carry the lab id in the path. Every start and end call first resolves the
 * lab id, then reports its outcome through shared notify helpers. These log the outcome and, when
 * an events controller was supplied, also send an event or a super-user message. Lookups that hit
 * an SLHttpException disable sending on the handler's HTTP client and rethrow; other lookup
 * failures become null or a failure result.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {

    private static Logger log = LogFactory.getLogger(ExecutionStateProxyHandler.class);
    /**
     * Path segments of the v3 route, shared by the start and end URLs.
     */
    private static final String[] URL_PATHS_V3 = new String[]{"v3", "testExecution"};
    /**
     * Label used in logs, events and error messages in place of a null execution id.
     */
    protected static final String ANONYMOUS_EXECUTION = "anonymous execution";
    private static final String FAILED_CREATE_EXECUTION_FMT = "Failed to create execution '%s': %s";
    private static final String FAILED_DELETE_EXECUTION_FMT = "Failed to delete execution '%s': %s";

    /**
     * Null when the three-argument constructor is used; notify helpers then only log.
     */
    private AgentEventsController eventsController;

    public ExecutionStateProxyHandler(String app_token, String server, String proxyConfig) {
        this(app_token, server, proxyConfig, null);
    }

    public ExecutionStateProxyHandler(String app_token, String server, String proxyConfig, AgentEventsController eventsController) {
        super(app_token, server, proxyConfig);
        // Replaces the client with an Apache-based one built from the same token and the proxy
        // info held by the superclass.
        setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(app_token, getProxyInfo()));
        this.eventsController = eventsController;
    }

    @Override
    public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId,
                                           String testGroupId) {
        // Anonymous start sends no execution id, and null is passed on so notifications use the
        // anonymous label. The calibration-learning flag is re-read on every start.
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                new StartExecutionRequest(buildSessionData, labId, testStage, AgentId.getAgentId(), testGroupId, isCalibrationLearning()), null);
    }

    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData,
                                         String optionalLabId, String testGroupId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // The same execution id goes into the request body and to the notify helpers, which name
        // it in logs and events.
        return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                new StartExecutionRequest(executionId, buildSessionData, labId, testStage, AgentId.getAgentId(), testGroupId, isCalibrationLearning()), executionId);
    }

    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // Ending needs no body: lab, agent and test group travel as query parameters, and the null
        // id leaves the executionId parameter off.
        return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), labId, null, AgentId.getAgentId(), testGroupId), null);
    }

    @Override
    public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), labId, executionId, AgentId.getAgentId(), testGroupId), executionId);
    }

    @Override
    public ExecutionData getActiveExecution(String labId) {
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId);
            return sendGetExecutionRequest(url, labId);
        } catch (HttpExceptions.SLHttpException slHttpException) {
            log.error("Failed to get active execution for labId:'{}' (SLHttpException)", labId, slHttpException);
            getHttpClient().setSendingDisabled(true);
            throw slHttpException;
        } catch (Exception e) {
            // Any other failure, including one raised while reading the response, is only logged,
            // and the method falls through to return null.
            log.error("Failed to get active execution for labId:'{}'", labId, e);
        }
        return null;
    }

    @Override
    public ExecutionData getExecution(String labId, String executionId) {
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId, executionId);
            return sendGetExecutionRequest(url, labId);
        } catch (HttpExceptions.SLHttpException slHttpException) {
            log.error("Failed to get execution for executionId:{}, labId:{}' (SLHttpException)", executionId, labId, slHttpException);
            getHttpClient().setSendingDisabled(true);
            throw slHttpException;
        } catch (Exception e) {
            log.error("Failed to get execution for executionId:{}, labId:{}'", executionId, labId, e);
        }
        return null;
    }

    @Override
    public ExecutionResolution getExecutionWithFullStatus(String labId, String executionId) {
        try {
            String url = Routes.buildGetExecutionUrlWithFullStatus(getServer(), labId, executionId);
            // A lookup that finds nothing still counts as success here and wraps null; only
            // non-HTTP exceptions produce ofFailure.
            return ExecutionResolution.ofSuccess(sendGetExecutionRequest(url, labId));
        } catch (HttpExceptions.SLHttpException slHttpException) {
            log.error("Failed to get execution with full status for executionId:{}, labId:{}' (SLHttpException)", executionId, labId, slHttpException);
            getHttpClient().setSendingDisabled(true);
            throw slHttpException;
        } catch (Exception e) {
            log.error("Failed to get execution with full status for executionId:{}, labId:{}'", executionId, labId, e);
            return ExecutionResolution.ofFailure();
        }
    }

    @Override
    public String getTag() {
        // Tag attached to every request this handler builds.
        return "TST";
    }

    protected ExecutionData sendGetExecutionRequest(String url, String labId) {
        SLHttpResult<GetExecutionResponse> response = getHttpClient()
            .sendGetRetry(new SLHttpRequest<>(getTag(), url, GetExecutionResponse.class, true));
        GetExecutionResponse getExecutionResponse = response.getResponseObject();
        ExecutionData executionData = getExecutionResponse.getExecutionData();
        // An execution whose id is null is treated as not found, so callers get either null or
        // data that has an id.
        if (executionData != null && executionData.getExecutionId() == null) {
            executionData = null;
        }

        if (executionData != null) {
            log.info("Found execution {} for labId:'{}'", executionData, labId);
        } else {
            log.info("Execution was not found for labId '{}'", labId);
        }
        return executionData;
    }

    protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request, String executionId) {
        try {
            SLHttpResult<String> slHttpResult = getHttpClient().sendPostRetry(
                new SLHttpRequest<>(getTag(), url, request, String.class));
            int statusCode = slHttpResult.getStatusCode();
            // Only 201 counts as created; any other status, for example 200 or 409, is reported as
            // a create error and yields false. Exceptions do not escape: they become an error
            // notification carrying the stack trace.
            if (statusCode == 201) {
                notifyExecutionIdCreated(executionId);
                return true;
            } else {
                notifyExecutionCreateError(executionId, "agent received response status " + statusCode);
            }
        } catch (Exception e) {
            notifyExecutionCreateError(executionId, "exception - " + ExceptionStackTrace.toString(e));
        }

        return false;
    }

    protected boolean sendEndExecutionRequest(String url, String executionId) {
        try {
            SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRetry(
                new SLHttpRequest<>(getTag(), url, String.class));
            int statusCode = httpResponse.getStatusCode();
            // The end request succeeds only on 202. Other statuses and any exception are reported
            // as delete errors, and the method returns false.
            if (statusCode == 202) {
                notifyExecutionIdDeleted(executionId);
                return true;
            } else {
                notifyExecutionDeleteError(executionId, "agent received response status " + statusCode);
            }
        } catch (Exception e) {
            notifyExecutionDeleteError(executionId, "exception - " + ExceptionStackTrace.toString(e));
        }

        return false;
    }

    protected void notifyExecutionIdCreated(String executionId) {
        log.info("Execution {} was created", executionIdString(executionId));
        if(eventsController != null) {
            // verifyTimeClock(false) is called before the event is stamped with the dispatcher's
            // current time clock.
            eventsController.verifyTimeClock(false);
            eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdCreatedEvent(executionIdString(executionId), eventsController.getTimeClockDispatcher().getTimeClock()));
        }
    }

    protected void notifyExecutionCreateError(String executionId, String reason) {
        notifyExecutionCreateDeleteError(FAILED_CREATE_EXECUTION_FMT, executionId, reason);
    }

    protected void notifyExecutionIdDeleted(String executionId) {
        log.info("The end execution request for {} was accepted successfully", executionIdString(executionId));
        if(eventsController != null) {
            eventsController.verifyTimeClock(false);
            eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdDeletedEvent(executionIdString(executionId), eventsController.getTimeClockDispatcher().getTimeClock()));
        }
    }

    protected void notifyExecutionDeleteError(String executionId, String reason) {
        notifyExecutionCreateDeleteError(FAILED_DELETE_EXECUTION_FMT, executionId, reason);
    }

    private void notifyExecutionCreateDeleteError(String errorFormat, String executionId, String reason) {
        // Example: a null id with the reason "agent received response status 500" and the create
        // format gives "Failed to create execution 'anonymous execution': agent received response
        // status 500". The error is logged at info level and, with a controller, also sent as an
        // INFO super-user message.
        String error = String.format(errorFormat, executionIdString(executionId), reason);
        log.info(error);

        if (eventsController != null) {
            eventsController.sendSuperUserMessage(AgentEventsController.NotifMsgLevel.INFO, error);
        }
    }

    private String executionIdString(String executionId) {
        return executionId != null ? executionId : ANONYMOUS_EXECUTION;
    }

    static class Routes {

        static String buildStartExecutionUrl(String server) {
            // The start URL is the bare v3 root: server host, path v3/testExecution, and an
            // agentId query parameter.
            return createRootUrlBuilder_v3(server).build();
        }

        private static String buildEndExecutionUrl(String server, String labId, String executionId, String agentId, String testGroupId) {
            UrlBuilder urlBuilder = buildUrlWithLabIdParam(server, labId)
                    .withQueryParam("agentId", agentId)
                    .withNonNullQueryParam("testGroupId", testGroupId);

            // Anonymous end: no executionId parameter is added.
            if (executionId == null) {
                return urlBuilder.build();
            }

            return urlBuilder.withQueryParam("executionId", executionId).build();
        }

        static String buildGetExecutionUrl(String server, String labId) {
            // The lab id goes into the path, as in v4/testExecution/<labId>?agentId=...; with no
            // executionId this is the route getActiveExecution uses.
            return createRootUrlBuilder_v4(server, labId).build();
        }

        static String buildGetExecutionUrl(String server, String labId, String executionId) {
            return createRootUrlBuilder_v4(server, labId)
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        static String buildGetExecutionUrlWithFullStatus(String server, String labId, String executionId) {
            // Same as the executionId lookup, with includeFullStatus=true added before
            // executionId.
            return createRootUrlBuilder_v4(server, labId)
                    .withQueryParam("includeFullStatus", "true")
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        private static UrlBuilder createRootUrlBuilder_v3(String server) {
            // Both root builders read the agent id through AgentId.getAgentId() each time a URL is
            // built.
            return new UrlBuilder()
                    .withHost(server)
                    .withPath(URL_PATHS_V3)
                    .withQueryParam("agentId", AgentId.getAgentId());
        }

        private static UrlBuilder createRootUrlBuilder_v4(String server, String labId) {
            return new UrlBuilder()
                    .withHost(server)
                    .withPath("v4", "testExecution", labId)
                    .withQueryParam("agentId", AgentId.getAgentId());
        }

        private static UrlBuilder buildUrlWithLabIdParam(String server, String labId) {
            return createRootUrlBuilder_v3(server).withQueryParam("labId", labId);
        }
    }

    private boolean isCalibrationLearning() {
        // True when the sl.calibrationLearning system property is true; otherwise the
        // SL_CALIBRATION_LEARNING environment variable decides, defaulting to false.
        return SystemPropertiesHelper.getBoolProperty("sl.calibrationLearning")
                || parseBooleanValue(System.getenv(CALIBRATION_LEARNING_ENV_VAR), false);
    }

    private boolean parseBooleanValue(String value, boolean defaultValue) {
        // The comparison ignores case: "TRUE" gives true, "False" gives false, and null or
        // anything else such as "yes" gives defaultValue.
        return "true".equalsIgnoreCase(value) ? true : "false".equalsIgnoreCase(value) ? false : defaultValue;
    }

    private static final String CALIBRATION_LEARNING_ENV_VAR = "SL_CALIBRATION_LEARNING";
}
