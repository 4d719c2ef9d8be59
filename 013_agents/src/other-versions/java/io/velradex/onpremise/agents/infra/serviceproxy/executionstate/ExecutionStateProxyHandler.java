/*
 * Client proxy for a test execution service that starts and ends test executions for a lab, either
 * anonymous with no execution id or colored with an id, and looks up the active or a given
 * execution. Each call resolves the lab id from the build session data and optional lab id where
 * needed, builds the URL through Routes, and sends it through the retry methods of the client from
 * SLHttpClientFactory. Start and end report success as a boolean and, when an
 * AgentEventsController was given, publish created, deleted or error events; lookups return null
 * on any error. Start and end use v3 routes, lookups use v4 routes with the lab id in the path.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {

    private static Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);
    private static final String[] URL_PATHS_V3 = new String[] {"v3", "testExecution"};
    /**
     * Used in place of a null execution id in log lines and event payloads, so anonymous
     * executions still get a readable label.
     */
    protected static final String ANONYMOUS_EXECUTION = "anonymous execution";
    private static final String FAILED_CREATE_EXECUTION_FMT = "Failed to create execution '%s': %s";
    private static final String FAILED_DELETE_EXECUTION_FMT = "Failed to delete execution '%s': %s";

    /**
     * Null when the three-argument constructor is used; every notify method checks it and then
     * only logs.
     */
    private AgentEventsController eventsController;

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
        this(token, server, proxyConfig, null);
    }

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig, AgentEventsController eventsController) {
        super(token, server, proxyConfig);
        // Requests go through the client from SLHttpClientFactory, built with this token and the
        // superclass's proxy info.
        this.setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(token, getProxyInfo()));
        this.eventsController = eventsController;
    }

    @Override
    public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // Anonymous start passes a null execution id, so its success or failure is logged and
        // published under the anonymous label.
        return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                new StartExecutionRequest(buildSessionData, labId, testStage, AgentId.getAgentId()), null);
    }

    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                new StartExecutionRequest(executionId, buildSessionData, labId, testStage, AgentId.getAgentId()), executionId);
    }

    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // With no execution id the end URL carries only the labId and agentId query params.
        return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), labId, null, AgentId.getAgentId()), null);
    }

    @Override
    public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), labId, executionId, AgentId.getAgentId()), executionId);
    }

    @Override
    public ExecutionData getActiveExecution(String labId) {
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId);
            return sendGetExecutionRequest(url, labId);
        } catch (Exception e) {
            LOG.error("Failed to get active execution for labId:'{}'", labId, e);
            return null;
        }
    }

    @Override
    public ExecutionData getExecution(String labId, String executionId) {
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId, executionId);
            return sendGetExecutionRequest(url, labId);
        } catch (Exception e) {
            LOG.error("Failed to get execution for executionId:{}, labId:{}'", executionId, labId, e);
            return null;
        }
    }

    protected ExecutionData sendGetExecutionRequest(String url, String labId) {
        SLHttpResult<GetExecutionResponse> response = this.getHttpClient().sendGetRetry(new SLHttpRequest<>(
                getTag(), url, GetExecutionResponse.class, true));

        GetExecutionResponse getExecutionResponse = response.getResponseObject();
        // The execution is then cleared when it lacks an id, so the log line below and the caller
        // both see the not-found result.
        ExecutionData executionData = getExecutionResponse.getExecutionData();

        // execution without id is not supported.
        if (executionData != null && executionData.getExecutionId() == null) {
            executionData = null;
        }

        if (executionData != null) {
            LOG.info("Found execution {} for labId:'{}'", executionData, labId);
        } else {
            LOG.info("Execution was not found for labId '{}'", labId);
        }
        return executionData;
    }

    protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request, String executionId) {
        try {
            // Example: a 201 returns true and publishes a created event; a 401 raised as an
            // SLHttpException stops retries at once and its result comes back here, so the status
            // check reports a create error. Errors that last past all attempts are thrown and
            // caught below.
            SLHttpResult<String> slHttpResult = getHttpClient().sendPostRetry(
                    new SLHttpRequest<>(getTag(), url, request, String.class));

            int statusCode = slHttpResult.getStatusCode();
            // Only exactly 201 counts as started; any other status, even another success code, is
            // reported as a failure.
            if (statusCode == 201) {
                notifyExecutionIdCreated(executionId);
                return true;
            } else {
                notifyExecutionCreateError(executionId, "agent recieved response status " + statusCode);
                return false;
            }
        } catch(Exception e) {
            // The full stack trace goes into the reason, so it appears both in the log line and in
            // the super user message.
            notifyExecutionCreateError(executionId, "exception - " + ExceptionStackTrace.toString(e));
            return false;
        }
    }

    protected boolean sendEndExecutionRequest(String url, String executionId) {
        try {
            SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRetry(
                    new SLHttpRequest<>(getTag(), url, String.class));

            int statusCode = httpResponse.getStatusCode();
            // Ending expects exactly 202; any other status, even 200, is reported as a delete
            // error.
            if (statusCode == 202) {
                notifyExecutionIdDeleted(executionId);
                return true;
            } else {
                notifyExecutionDeleteError(executionId, "agent recieved response status " + statusCode);
                return false;
            }
        } catch (Exception e) {
            notifyExecutionDeleteError(executionId, "exception - " + ExceptionStackTrace.toString(e));
            return false;
        }
    }

    protected void notifyExecutionIdCreated(String executionId) {
      LOG.info("Execution {} was created", executionIdString(executionId));

      if (eventsController != null) {
        eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdCreatedEvent(executionIdString(executionId)));
      }
    }

    protected void notifyExecutionCreateError(String executionId, String reason) {
        notifyExecutionCreateDeleteError(FAILED_CREATE_EXECUTION_FMT, executionId, reason);
    }

    protected void notifyExecutionIdDeleted(String executionId) {
      LOG.info("The end execution request for {} was accepted successfully", executionIdString(executionId));

      if (eventsController != null) {
        eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdDeletedEvent(executionIdString(executionId)));
      }
    }

    protected void notifyExecutionDeleteError(String executionId, String reason) {
      notifyExecutionCreateDeleteError(FAILED_DELETE_EXECUTION_FMT, executionId, reason);
    }

    private void notifyExecutionCreateDeleteError(String errorFormat, String executionId, String reason) {
      String error = String.format(errorFormat, executionIdString(executionId), reason);
      // Failures are logged at info and sent to the super user at INFO level, so a failed start or
      // end gives no error-level entry here.
      LOG.info(error);

      if (eventsController != null) {
        eventsController.sendSuperUserMessage(AgentEventsController.NotifMsgLevel.INFO, error);
      }
    }

    private String executionIdString(String executionId) {
      return executionId != null ? executionId : ANONYMOUS_EXECUTION;
    }

  @Override
  public String getTag() {
    // Passed as the tag of every request this proxy sends.
    return "TST";
  }

  /**
   * Every URL uses the server as host; start and end share the v3 testExecution path, while
   * lookups use v4, testExecution and the lab id as path segments.
   */
  static class Routes {
        static String buildStartExecutionUrl(String server) {
            return createRootUrlBuilder_v3(server).build();
        }

        static String buildEndExecutionUrl(String server, String labId, String executionId, String agentId) {
            // Query params are labId then agentId, with executionId appended only for colored
            // executions.
            UrlBuilder urlBuilder = buildUrlWithLabIdParam(server,labId).withQueryParam("agentId", agentId);
            if(executionId == null) {
                return urlBuilder.build();
            }
            return urlBuilder.withQueryParam("executionId", executionId).build();
        }

        static String buildGetExecutionUrl(String server, String labId) {
            return createRootUrlBuilder_v4(server, labId).build();
        }

        static String buildGetExecutionUrl(String server, String labId, String executionId) {
            UrlBuilder urlBuilder = createRootUrlBuilder_v4(server, labId);
            return urlBuilder.withQueryParam("executionId", executionId).build();
        }

        private static UrlBuilder createRootUrlBuilder_v3(String server) {
            return new UrlBuilder()
                    .withHost(server)
                    .withPath(URL_PATHS_V3);
        }

        private static UrlBuilder createRootUrlBuilder_v4(String server, String labId) {
            return new UrlBuilder().withHost(server).withPath("v4", "testExecution", labId);
        }

        private static UrlBuilder buildUrlWithLabIdParam(String server, String labId) {
            return Routes.createRootUrlBuilder_v3(server)
                    .withQueryParam("labId", labId);
        }
    }

}
