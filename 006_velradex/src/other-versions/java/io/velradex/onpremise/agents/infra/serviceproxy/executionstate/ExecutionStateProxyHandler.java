/*
 * Talks to a remote test-execution service over HTTP to start and end executions for a lab and to
 * look up the active or a given execution. Start and end calls resolve the lab id, build a URL
 * through the nested Routes helper, send the request tagged "TST" and reduce the status code to a
 * boolean, so no exception reaches their callers. Each outcome is logged and, when an events
 * controller was supplied, also reported as an execution-id event or a super-user message. A null
 * execution id means an anonymous execution throughout, shown as "anonymous execution".
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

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
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import org.slf4j.Logger;

public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {

  private static Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);

  private static final String[] URL_PATHS_V3 = new String[]{"v3", "testExecution"};
  protected static final String ANONYMOUS_EXECUTION = "anonymous execution";
  private static final String FAILED_CREATE_EXECUTION_FMT = "Failed to create execution '%s': %s";
  private static final String FAILED_DELETE_EXECUTION_FMT = "Failed to delete execution '%s': %s";

  /**
   * Optional; it is null when the three-argument constructor is used, and then outcomes are only
   * logged, with no events or super-user messages sent.
   */
  private AgentEventsController eventsController;

  public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
    this(token, server, proxyConfig, null);
  }

  public ExecutionStateProxyHandler(String token, String server, String proxyConfig, AgentEventsController eventsController) {
    super(token, server, proxyConfig);
    // Installs a client built from the token and the proxy info the base class holds for the
    // proxyConfig passed to it above.
    setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(token, getProxyInfo()));
    this.eventsController = eventsController;
  }

  @Override
  public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
    // Each start and end method resolves the lab id the same way, from the build session data and
    // the optional id, before building its request.
    String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);

    // Passing null as the execution id makes logs and events show this outcome as an anonymous
    // execution.
    return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
        new StartExecutionRequest(buildSessionData, labId, testStage, AgentId.getAgentId(), testGroupId),
        null);
  }

  @Override
  public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
    String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);

    return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
        new StartExecutionRequest(executionId, buildSessionData, labId, testStage, AgentId.getAgentId(), testGroupId),
        executionId);
  }

  @Override
  public boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
    String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);

    // With a null execution id, Routes leaves the executionId query parameter out of the end URL.
    return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(),
        labId,
        null,
        AgentId.getAgentId(),
        testGroupId),
        null);
  }

  @Override
  public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
    String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);

    return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(),
        labId,
        executionId,
        AgentId.getAgentId(),
        testGroupId),
        executionId);
  }

  @Override
  public ExecutionData getActiveExecution(String labId) {
    try {
      String url = Routes.buildGetExecutionUrl(getServer(), labId);
      return sendGetExecutionRequest(url, labId);
    } catch (Exception e) {
      // Any failure, including a null response object dereferenced in sendGetExecutionRequest, is
      // logged and becomes null, the same value as "not found", so callers can't tell the two
      // apart.
      LOG.error("Failed to get active execution for labId:'{}'", labId, e);
    }

    return null;
  }

  @Override
  public ExecutionData getExecution(String labId, String executionId) {
    try {
      String url = Routes.buildGetExecutionUrl(getServer(), labId, executionId);
      return sendGetExecutionRequest(url, labId);
    } catch (Exception e) {
      LOG.error("Failed to get execution for executionId:{}, labId:{}'", executionId, labId, e);
    }
    return null;
  }

  @Override
  public ExecutionResolution getExecutionWithFullStatus(String labId, String executionId) {
    try {
      String url = Routes.buildGetExecutionUrlWithFullStatus(getServer(), labId, executionId);
      // Unlike the two lookups above, this keeps the cases apart: success wraps the data even when
      // it is null (no execution found), while any exception gives ofFailure.
      return ExecutionResolution.ofSuccess(sendGetExecutionRequest(url, labId));
    } catch (Exception e) {
      LOG.error("Failed to get execution with full status for executionId:{}, labId:{}'", executionId, labId, e);
    }
    return ExecutionResolution.ofFailure();
  }

  /**
   * Shared by the three lookup methods and catches nothing, so any exception, or a null response
   * object dereferenced below, goes to the caller's catch.
   */
  protected ExecutionData sendGetExecutionRequest(String url, String labId) {
    SLHttpResult<GetExecutionResponse> response = getHttpClient().sendGetRetry(
        new SLHttpRequest<>(getTag(), url, GetExecutionResponse.class, true));

    GetExecutionResponse getExecutionResponse = response.getResponseObject();
    ExecutionData executionData = getExecutionResponse.getExecutionData();
    // Execution data without an id counts as no execution, so callers get either null or data
    // whose id is set.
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

  /**
   * Only status 201 counts as created; any other status, such as 200 or 409, or any exception
   * sends a create-error notification and returns false, so nothing propagates.
   */
  protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request, String executionId) {
    try {
      SLHttpResult<String> slHttpResult = getHttpClient().sendPostRetry(
          new SLHttpRequest<>(getTag(), url, request, String.class));

      int statusCode = slHttpResult.getStatusCode();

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
   * Ending counts as accepted only on status 202; other statuses and exceptions are reported as
   * delete errors and return false.
   */
  protected boolean sendEndExecutionRequest(String url, String executionId) {
    try {
      SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRetry(
          new SLHttpRequest<>(getTag(), url, String.class));

      int statusCode = httpResponse.getStatusCode();

      if (statusCode == 202) {
        notifyExecutionIdDeleted(executionId);
        return true;
      }

      notifyExecutionDeleteError(executionId, "agent received response status " + statusCode);
      return false;

    } catch (Exception e) {
      notifyExecutionDeleteError(executionId, "exception - " + ExceptionStackTrace.toString(e));
      return false;
    }
  }

  protected void notifyExecutionIdCreated(String executionId) {
    LOG.info("Execution {} was created", executionIdString(executionId));

    if (eventsController != null) {
      // The clock check runs before the event reads the current time clock from the dispatcher,
      // the same order used in notifyExecutionIdDeleted.
      eventsController.verifyTimeClock(false);
      eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdCreatedEvent(executionIdString(executionId), eventsController.getTimeClockDispatcher().getTimeClock()));
    }
  }

  protected void notifyExecutionCreateError(String executionId, String reason) {
    notifyExecutionCreateDeleteError(FAILED_CREATE_EXECUTION_FMT, executionId, reason);
  }

  protected void notifyExecutionIdDeleted(String executionId) {
    LOG.info("The end execution request for {} was accepted successfully", executionIdString(executionId));

    if (eventsController != null) {
      eventsController.verifyTimeClock(false);
      eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdDeletedEvent(executionIdString(executionId), eventsController.getTimeClockDispatcher().getTimeClock()));
    }
  }

  protected void notifyExecutionDeleteError(String executionId, String reason) {
    notifyExecutionCreateDeleteError(FAILED_DELETE_EXECUTION_FMT, executionId, reason);
  }

  /**
   * Example: FAILED_DELETE_EXECUTION_FMT with a null id and reason "agent received response status
   * 500" gives "Failed to delete execution 'anonymous execution': agent received response status
   * 500", logged at info and, with a controller, sent as an INFO super-user message.
   */
  private void notifyExecutionCreateDeleteError(String errorFormat, String executionId, String reason) {
    String error = String.format(errorFormat, executionIdString(executionId), reason);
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
    return "TST";
  }

  /**
   * Builds every URL this class calls: start and end go to v3/testExecution, lookups to
   * v4/testExecution/{labId}, and both root builders start the query with the agentId parameter.
   */
  static class Routes {

    static String buildStartExecutionUrl(String server) {
      return createRootUrlBuilder_v3(server).build();
    }

    private static String buildEndExecutionUrl(String server,
                                               String labId,
                                               String executionId,
                                               String agentId,
                                               String testGroupId) {
      // End requests add labId and agentId on top of the v3 root, and testGroupId goes through the
      // non-null variant of the query-parameter call.
      UrlBuilder urlBuilder = buildUrlWithLabIdParam(server, labId)
          .withQueryParam("agentId", agentId)
          .withNonNullQueryParam("testGroupId", testGroupId);

      if (executionId == null) {
        return urlBuilder.build();
      }

      return urlBuilder.withQueryParam("executionId", executionId)
          .build();
    }

    static String buildGetExecutionUrl(String server, String labId) {
      return createRootUrlBuilder_v4(server, labId).build();
    }

    /**
     * Example: lab "lab1" and execution "e1" give the path v4/testExecution/lab1 with agentId and
     * executionId=e1 in the query; the one-argument form above, used by getActiveExecution, has no
     * executionId.
     */
    static String buildGetExecutionUrl(String server, String labId, String executionId) {
      return createRootUrlBuilder_v4(server, labId)
          .withQueryParam("executionId", executionId).build();
    }

    static String buildGetExecutionUrlWithFullStatus(String server, String labId, String executionId) {
      // Adds includeFullStatus=true ahead of executionId; otherwise this URL is the same as
      // buildGetExecutionUrl with an execution id.
      return createRootUrlBuilder_v4(server, labId)
          .withQueryParam("includeFullStatus", "true")
          .withQueryParam("executionId", executionId).build();
    }

    private static UrlBuilder createRootUrlBuilder_v3(String server) {
      return new UrlBuilder()
          .withHost(server)
          .withPath(URL_PATHS_V3)
          .withQueryParam("agentId", AgentId.getAgentId());
    }

    /**
     * Here labId is a path segment, whereas the v3 end URL carries it as a query parameter.
     */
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
}
