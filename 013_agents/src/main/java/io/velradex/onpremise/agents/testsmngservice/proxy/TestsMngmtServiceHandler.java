/*
 * Fetches the list of tests to exclude from the test management service over HTTP and wraps the
 * outcome in a GetTestsRecommendationsResult. The public entry point fixes the API version at V3
 * and hands off to a private method, which builds the URL through the nested routes class, sends a
 * GET request tagged with getTag() and converts the HTTP result. Failures are not thrown back to
 * callers: thrown exceptions and non-OK responses are logged or reported to AgentLifeCycle and
 * turned into error results.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class TestsMngmtServiceHandler extends SLServiceProxy implements TestsMngmtServiceProxy{

	private static final Logger LOG = LogFactory.getLogger(TestsMngmtServiceHandler.class);
    /**
     * Prefix shared by the exception log, the lifecycle notifications and the message carried in
     * failed results.
     */
    private static final String GET_ERROR = "Get tests-recommendations error:";

    public TestsMngmtServiceHandler(String token, String server, String proxyConfig) {
		super(token, server, proxyConfig);
	}

	@Override
    public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request){
		// Callers cannot choose the version, so every request from this entry point uses the V3
		// routes.
		return this.getExcludedTests(TestMngmtServiceRoutes.V3, request);
	}

	
	// ---------------- private methods ---------------------------------

	private GetTestsRecommendationsResult getExcludedTests(String apiVersion, GetExcludedTestsRequest request){

	    LOG.debug("getting excluded tests, request:{}", request);

        try {

            // Any exception from building the URL, sending the request or converting the result
            // lands in the catch below, for example a null request failing on getModule().
            String url = TestMngmtServiceRoutes.resolveExcludedTestsUrl(getServer(), apiVersion, request);
            SLHttpRequest<TestsRecommendationsResponse>  slRequest = new SLHttpRequest<>(getTag(), url, TestsRecommendationsResponse.class);
            SLHttpResult<TestsRecommendationsResponse> slResult = getHttpClient().sendGetRequest(slRequest);
            return createGetTestsRecommendationsResult(slResult);

        } catch (Exception e) {

            LOG.error(GET_ERROR, e);
            AgentLifeCycle.notifyException(TestsMngmtServiceHandler.class, GET_ERROR, e);

            // The -1 code marks the path where no HTTP response was obtained, so the result
            // carries only the error prefix.
            return new GetTestsRecommendationsResult(-1, GET_ERROR);
        }
    }

    /**
     * An OK status with a parsed body yields a result holding the data, and an OK status without a
     * body yields a status-only result. Any other status is reported through AgentLifeCycle and
     * returned with its code and status message.
     */
    private GetTestsRecommendationsResult createGetTestsRecommendationsResult(SLHttpResult<TestsRecommendationsResponse> slResult) {
        if (slResult.isStatusCodeOk()) {
            TestsRecommendationsResponse data = slResult.getResponseObject();
            if (data != null) {
                return new GetTestsRecommendationsResult(slResult.getStatusCode(), data);
            }

            return new GetTestsRecommendationsResult(slResult.getStatusCode());
        }

        String errorMsg = GET_ERROR + slResult.getStatusMessage();
        AgentLifeCycle.notifyErrorMsg(errorMsg);

        return new GetTestsRecommendationsResult(slResult.getStatusCode(), slResult.getStatusMessage());
    }


    @Override
	public String getTag() {
		// This tag is passed into each SLHttpRequest built by this handler.
		return "TMS";
	}

    /**
     * Builds the exclusions URL from the server host and a list of path segments, and the
     * request's module decides whether a module segment is appended.
     */
    public static class TestMngmtServiceRoutes {
        public static final String V2 = "v2";
        public static final String V3 = "v3";

        public static final String TEST_EXCLUSIONS = "test-exclusions";

        public static String resolveExcludedTestsUrl(String server, String apiVersion, GetExcludedTestsRequest request) {
            LOG.debug("resolveExcludedTestsUrl: server:{}, request:{}", server, request);

            // Example: bsid "b1", test stage "unit" and a null module give the segments v3,
            // test-exclusions, b1, unit, and a module "core" adds core after unit.
            String[] path = request.getModule() == null? getAllExcludedTestsPath(apiVersion, request): getModuleExcludedTestsPath(apiVersion, request);
            return new UrlBuilder().withHost(server).withPath(path).build();
        }


        private static String[] getAllExcludedTestsPath(String apiVersion, GetExcludedTestsRequest request) {
            return new String[]{apiVersion, TEST_EXCLUSIONS, request.getBsid(), request.getTestStage()};
        }

        private static String[] getModuleExcludedTestsPath(String apiVersion, GetExcludedTestsRequest request) {
            return new String[]{apiVersion, TEST_EXCLUSIONS, request.getBsid(), request.getTestStage(),  request.getModule()};
        }
    }


}
