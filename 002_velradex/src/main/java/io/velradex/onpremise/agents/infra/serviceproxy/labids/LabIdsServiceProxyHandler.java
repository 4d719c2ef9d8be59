/*
 * Fetches the active build session for a lab id over HTTP, using the token, server and proxy
 * settings passed to the SLServiceProxy base. The lookup builds the URL, sends a GET with retry
 * tagged "LABS" by getTag, and turns any exception into a logged error and a null result.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.labids;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class LabIdsServiceProxyHandler extends SLServiceProxy implements LabIdsServiceProxy {

  public static final String BUILDSESSIONS = "build-sessions";
  public static final String LAB_IDS = "lab-ids";
  public static final String ACTIVE = "active";
  public static final String AGENT_ID = "agentId";

  private static final String FAILED_GET_DATA_FMT = "Failed to get build session for labid '%s'";

  public LabIdsServiceProxyHandler(String token, String server, String proxyConfig) {
    super(token, server, proxyConfig);
  }

  @Override
  public BuildSessionData getBuildSessionData(String labId) {
    try {
      // The path is v1/lab-ids/{labId}/build-sessions/active, with the current agent id sent as
      // the agentId query parameter.
      String url = new UrlBuilder().withHost(getServer())
          .withPath("v1", LAB_IDS, labId, BUILDSESSIONS, ACTIVE)
          .withQueryParam(AGENT_ID, AgentId.getAgentId())
          .build();

      SLHttpResult<BuildSessionData> result = doGet(url);
      return result.getResponseObject();
    } catch(Exception e) {
      String errorMsg = String.format(FAILED_GET_DATA_FMT, labId);
      logError(errorMsg, e);
      // Null signals failure, so callers must check for it rather than expect an exception.
      return null;
    }
  }

  @Override
  public String getTag() {
    return "LABS";
  }

  private SLHttpResult<BuildSessionData> doGet(final String resolvedUrl) {
    return getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), resolvedUrl, BuildSessionData.class));
  }

}
