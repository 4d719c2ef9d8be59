/*
 * Fetches test exclusions from the tests management service over HTTP and wraps the outcome in a
 * GetTestsRecommendationsResult. getExcludedTests builds the URL through TestMngmtServiceRoutes,
 * sends a GET tagged "TMS" that expects a TestsRecommendationsResponse, and maps the HTTP result
 * to one of three outcomes: OK with a body, OK without one, or an error carrying the status
 * message. Exceptions are logged, reported through AgentLifeCycle and returned as a result with
 * status code -1, so callers receive a result instead of an exception.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

/**
 * Communicate with tests management service
 */
public class TestsMngmtServiceHandler extends SLServiceProxy implements TestsMngmtServiceProxy {

    private static final String GET_ERROR = "Get tests-recommendations error:";

    private static final Logger LOG = LogFactory.getLogger(TestsMngmtServiceHandler.class);

    public TestsMngmtServiceHandler(String token, String server, String proxy) {
        super(token, server, proxy);
    }

    /**
     * Returns excluded tests from test-recommendations service
     */
    @Override
    public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request)
    {
        LOG.debug("getting excluded tests, request:{}", request);
        try {
            SLHttpResult<TestsRecommendationsResponse> slResult
                    = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(),
                    TestMngmtServiceRoutes.resolveExcludedTestsUrl(getServer(), request), TestsRecommendationsResponse.class));
            return createGetTestsRecommendationsResult(slResult);
        } catch (Exception e) {
            LOG.error(GET_ERROR, e);
            AgentLifeCycle.notifyException(TestsMngmtServiceHandler.class, GET_ERROR, e);
            // The code -1 with GET_ERROR as message stands for a request that threw before any
            // HTTP status was received.
            return new GetTestsRecommendationsResult(-1, GET_ERROR);
        }
    }

    private GetTestsRecommendationsResult createGetTestsRecommendationsResult(SLHttpResult<TestsRecommendationsResponse> slResult)
    {
        // OK splits on the body: only a non-null body is carried; TIAManager.getFromServer treats
        // an OK result without one as an error.
        if (slResult.isStatusCodeOk())
        {
            TestsRecommendationsResponse data = slResult.getResponseObject();
            if (data != null) {
                return new GetTestsRecommendationsResult(slResult.getStatusCode(), data);
            }
            else{
                return new GetTestsRecommendationsResult(slResult.getStatusCode());
            }
        }
        else
        {
            // A non-OK response is reported as an error message that includes the server's status
            // message, and the same message goes into the result.
            String errorMsg = GET_ERROR + slResult.getStatusMessage();
            AgentLifeCycle.notifyErrorMsg(errorMsg);
            return new GetTestsRecommendationsResult(slResult.getStatusCode(), slResult.getStatusMessage());
        }
    }

    @Override
    public String getTag(){
        // The tag is passed with each request this handler sends.
        return "TMS";
    }


    /**
     * Builds paths of the form v2/test-exclusions/bsid/testStage, with the module appended as a
     * last segment when one is given.
     */
    public static class TestMngmtServiceRoutes {

        public final static String V2 = "v2";
        public final static String TEST_EXCLUSIONS = "test-exclusions";

        public final static String MODULE_PARAM = "uniqueModuleId";
        public final static String EXCLUDED_PARAM = "excluded";

        public static String resolveExcludedTestsUrl(String server, GetExcludedTestsRequest request) {

            LOG.debug("resolveExcludedTestsUrl: server:{}, request:{}", server, request);
            // Example: bsid "b1", stage "Unit Tests" and module "m" give the segments v2,
            // test-exclusions, b1, Unit Tests, m; with a null module the last segment is dropped.
            String[] path = request.getModule() == null ? getAllExcludedTestsPath(request) : getModuleExcludedTestsPath(request);

            return new UrlBuilder().withHost(server).withPath(path).build();

        }

        private static String[] getAllExcludedTestsPath(GetExcludedTestsRequest request) {
            return new String[]{
                    V2,
                    TEST_EXCLUSIONS,
                    request.getBsid(),
                    request.getTestStage(),
            };
        }

        private static String[] getModuleExcludedTestsPath(GetExcludedTestsRequest request) {
            return new String[]{
                    V2,
                    TEST_EXCLUSIONS,
                    request.getBsid(),
                    request.getTestStage(),
                    request.getModule()
            };
        }
    }

}
