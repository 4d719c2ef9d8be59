/*
 * Fetches excluded tests from the test management service over HTTP and wraps the outcome in a
 * GetTestsRecommendationsResult. getExcludedTests builds the URL through TestMngmtServiceRoutes
 * and sends a GET with the inherited HTTP client. It hands the HTTP result to
 * createGetTestsRecommendationsResult, which maps a success with a body, a success without one,
 * and a failure status to different result constructors. Any exception raised along the way is
 * logged, reported to AgentLifeCycle and turned into a result with status -1, so callers receive a
 * result object rather than an exception.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;

public class TestsMngmtServiceHandler extends SLServiceProxy implements TestsMngmtServiceProxy {

    private static final String GET_ERROR = "Get tests-recommendations error:";
    private static final Logger LOG = LogFactory.getLogger(TestsMngmtServiceHandler.class);

    public TestsMngmtServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request) {
        LOG.debug("getting excluded tests, request:{}", request);
        try {
            // The response class is passed so the client can return a typed
            // TestsRecommendationsResponse, and getTag labels the request as TMS.
            SLHttpResult<TestsRecommendationsResponse> slResult = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(),
                    TestMngmtServiceRoutes.resolveExcludedTestsUrl(getServer(), request),
                    TestsRecommendationsResponse.class));
            return createGetTestsRecommendationsResult(slResult);
        } catch (Exception e) {
            LOG.error(GET_ERROR, e);
            AgentLifeCycle.notifyException(TestsMngmtServiceHandler.class,GET_ERROR,e);
            // -1 is never a real HTTP status, which lets callers tell a thrown exception apart
            // from a server error response.
            return new GetTestsRecommendationsResult(-1, GET_ERROR);
        }
    }

    private GetTestsRecommendationsResult createGetTestsRecommendationsResult(SLHttpResult<TestsRecommendationsResponse> slResult) {
        // A success status with no body still counts as success and yields a result built from the
        // status code alone.
        if(slResult.isStatusCodeOk()){
            TestsRecommendationsResponse data = slResult.getResponseObject();
            if(data != null){
                return new GetTestsRecommendationsResult(slResult.getStatusCode(), data);
            }else{
                return new GetTestsRecommendationsResult(slResult.getStatusCode());
            }
        } else {
            // Failure statuses are both reported to AgentLifeCycle and returned; only the report
            // carries the GET_ERROR prefix, while the result holds the bare status message.
            String errorMsg = GET_ERROR+slResult.getStatusMessage();
            AgentLifeCycle.notifyErrorMsg(errorMsg);
            return new GetTestsRecommendationsResult(slResult.getStatusCode(), slResult.getStatusMessage());
        }
    }

    @Override
    public String getTag() {
        // Tag attached to the request sent in getExcludedTests.
        return "TMS";
    }

    public static class TestMngmtServiceRoutes {
        public static final String V2 = "v2";
        public static final String TEST_EXCLUSIONS = "test-exclusions";
        public static final String MODULE_PARAM = "uniqueModuleId";
        public static final String EXCLUDED_PARAM = "excluded";

        public static String resolveExcludedTestsUrl(String server, GetExcludedTestsRequest request) {
            LOG.debug("resolveExcludedTestsUrl: server:{}, request:{}", server, request);
            // Example: bsid b1, stage unit and no module give the segments v2, test-exclusions,
            // b1, unit; a module m appends m as a fifth segment. UrlBuilder then places these
            // segments under the server host.
            String[] path = request.getModule() == null ? getAllExcludedTestsPath(request) : getModuleExcludedTestsPath(request);
            return new UrlBuilder()
                    .withHost(server)
                    .withPath(path)
                    .build();
        }

        private static String[] getAllExcludedTestsPath(GetExcludedTestsRequest request) {
            return new String[]{V2, TEST_EXCLUSIONS,  request.getBsid(), request.getTestStage()};
        }

        private static String[] getModuleExcludedTestsPath(GetExcludedTestsRequest request) {
            return new String[]{V2, TEST_EXCLUSIONS,  request.getBsid(), request.getTestStage(), request.getModule()};
        }
    }
}
