/*
 * Asks a remote test-management service which tests to exclude, and wraps the HTTP outcome in a
 * GetTestsRecommendationsResult. Both version entry points go through one private method that
 * differs only in the API version segment. That method builds the URL through the nested route
 * helper, sends a GET through the inherited HTTP client, and maps the reply. Errors never reach
 * the caller: a thrown exception becomes a result with code -1, and a non-OK status is reported to
 * the agent lifecycle and returned with its status message.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class TestsMngmtServiceHandler extends SLServiceProxy implements TestsMngmtServiceProxy {

  private static final String GET_ERROR = "Get tests-recommendations error:";
  private static final Logger LOG = LogFactory.getLogger(TestsMngmtServiceHandler.class);

  public TestsMngmtServiceHandler(String token, String server, String proxyConfig) {
    super(token, server, proxyConfig);
  }

  @Override
  public GetTestsRecommendationsResult getExcludedTestsV2(GetExcludedTestsRequest request) {
    // Differs from the V3 entry point only in the version segment placed first in the URL path.
    return getExcludedTests(TestMngmtServiceRoutes.V2,request);
  }

  @Override
  public GetTestsRecommendationsResult getExcludedTestsV3(GetExcludedTestsRequest request) {
    return getExcludedTests(TestMngmtServiceRoutes.V3,request);
  }

  /**
   * Any exception from URL building or the request is caught, including the one raised when
   * request is null and getModule is called. It is logged, reported through AgentLifeCycle, and
   * turned into a result with status -1 and the fixed error text, so callers always get a result
   * object.
   */
  private GetTestsRecommendationsResult getExcludedTests(String apiVersion,GetExcludedTestsRequest request) {
    LOG.debug("getting excluded tests, request:{}", request);

    try {
      SLHttpResult<TestsRecommendationsResponse> slResult = getHttpClient().sendGetRequest(
          new SLHttpRequest<>(
              getTag(),
              TestMngmtServiceRoutes.resolveExcludedTestsUrl(getServer(),apiVersion,request),
              TestsRecommendationsResponse.class));
      return createGetTestsRecommendationsResult(slResult);
    } catch (Exception e) {
      LOG.error(GET_ERROR, e);
      AgentLifeCycle.notifyException(TestsMngmtServiceHandler.class, GET_ERROR, e);
      return new GetTestsRecommendationsResult(-1, GET_ERROR);
    }
  }

  private GetTestsRecommendationsResult createGetTestsRecommendationsResult(
      SLHttpResult<TestsRecommendationsResponse> slResult) {
    // An OK status with a null response object is not treated as an error; it yields a result that
    // carries only the status code.
    if (slResult.isStatusCodeOk()) {
      TestsRecommendationsResponse data = slResult.getResponseObject();
      if (data != null) {
        return new GetTestsRecommendationsResult(slResult.getStatusCode(), data);
      }
      return new GetTestsRecommendationsResult(slResult.getStatusCode());
    }

    // The GET_ERROR prefix goes only into the lifecycle notice; the returned result carries the
    // raw status message.
    String errorMsg = GET_ERROR + slResult.getStatusMessage();
    AgentLifeCycle.notifyErrorMsg(errorMsg);
    return new GetTestsRecommendationsResult(slResult.getStatusCode(), slResult.getStatusMessage());
  }

  @Override
  public String getTag() {
    // This tag is passed with every request that getExcludedTests builds.
    return "TMS";
  }

  static public class TestMngmtServiceRoutes {

    public static final String V2 = "v2";
    public static final String V3 = "v3";
    public static final String TEST_EXCLUSIONS = "test-exclusions";

    /**
     * A module segment is appended only when the request has a module. For example, version v3,
     * bsid b1, stage S and module m give the path segments v3, test-exclusions, b1, S, m on the
     * server host. Without a module, the path ends at the stage.
     */
    static public String resolveExcludedTestsUrl(String server,String apiVersion, GetExcludedTestsRequest request) {
      LOG.debug("resolveExcludedTestsUrl: server:{}, request:{}", server, request);
      String [] path = (request.getModule() == null) ?
          getAllExcludedTestsPath(apiVersion,request) : getModuleExcludedTestsPath(apiVersion,request);
      return new UrlBuilder().withHost(server).withPath(path).build();
    }

    private static String[] getAllExcludedTestsPath(String apiVersion,GetExcludedTestsRequest request) {
      return new String[] {
        apiVersion,
        TEST_EXCLUSIONS,
        request.getBsid(),
        request.getTestStage()
      };
    }

    private static String[] getModuleExcludedTestsPath(String apiVersion,GetExcludedTestsRequest request) {
      return new String [] {
        apiVersion,
        TEST_EXCLUSIONS,
        request.getBsid(),
        request.getTestStage(),
        request.getModule()
      };
    }
  }
}
