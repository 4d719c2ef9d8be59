/*
 * Fetches test recommendations from the tests management service for one request's bsid and test
 * stage, and wraps the outcome in a GetTestsRecommendationsResult. getExcludedTests builds the URL
 * through the nested routes class, sends a GET whose body is read as TestsRecommendationsResponse,
 * and then passes the raw result to createGetTestsRecommendationsResult, which logs it, reports it
 * to AgentLifeCycle and copies it into the returned result. Errors are not rethrown: a thrown
 * exception becomes a result with SLHttpConstants.HTTP_EXCEPTION, and a non-OK status becomes a
 * result that carries the server's status code and message.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConstants;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;

/**
 * This class handles invoking the tests management service via proxy.
 * Usage:
 * TestsMngmtServiceHandler handler = new TestsMngmtServiceHandler(...);
 * GetTestsRecommendationsResult result = handler.getExcludedTests(...);
 */
public class TestsMngmtServiceHandler extends SLServiceProxy implements TestsMngmtServiceProxy {

    private static final String GET_ERROR = "Get tests-recommendations error:";
    private static final String NO_TESTS_FOR_EXCLUDE_MSG = "No tests for exclusion";
    private static final Logger LOG = LogFactory.getLogger(TestsMngmtServiceHandler.class);

    public TestsMngmtServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }


    /**
     * Get specific tests recommendations to exlude
     * if call fails/error it will notify AgentLifeCycle
     *
     * @param request the excluded tests request
     * @return GetTestsRecommendationsResult
     */
    @Override
    public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request) {
        LOG.info("getting excluded tests, request:{}", request);

        // Exceptions from URL building and from the request itself both land in the one catch
        // below, so callers get a result object and never an exception.
        try {
            SLHttpResult<TestsRecommendationsResponse> slResult =
                    this.getHttpClient().sendGetRequest(TestsMngmtServiceHandler.TestMngmtServiceRoutes.getExcludedTestsUrl(getServer(), request), TestsRecommendationsResponse.class);

            return createGetTestsRecommendationsResult(slResult);
        } catch (Exception e) {
            LOG.error(GET_ERROR, e);

            AgentLifeCycle.notifyException(TestsMngmtServiceHandler.class, GET_ERROR, e);

            // The status message here is only the fixed prefix, because the exception detail goes
            // to the log and to AgentLifeCycle.
            return new GetTestsRecommendationsResult(SLHttpConstants.HTTP_EXCEPTION, GET_ERROR);
        }
    }

    private GetTestsRecommendationsResult createGetTestsRecommendationsResult(SLHttpResult<TestsRecommendationsResponse> slResult) {
        final String RECEIVED_MSG_PREFIX = "Received test recommendations:";
        // An OK status with a null body is not an error. It returns a result that has only the
        // status code and no response object.
        if (slResult.isStatusCodeOk()) {
            TestsRecommendationsResponse data = slResult.getResponseObject();
            if (data != null) {
                // A list that is missing prints as null rather than 0. For example,
                // excludeSelected with 3 excluded and 5 recommended tests gives "Received test
                // recommendations:excludeSelected, excludedTests size:3, recommededTests size:5".
                String infoMsg = RECEIVED_MSG_PREFIX + String.format("%s, excludedTests size:%s, recommededTests size:%s",
                        data.getRecommendation(),
                        data.getExcludedTests() != null ? data.getExcludedTests().size() : null,
                        data.getRecommendedTests() != null ? data.getRecommendedTests().size() : null);
                LOG.debug(infoMsg + "(full data in DEBUG)",
                        data.getRecommendation(),
                        data.getExcludedTests() != null ? data.getExcludedTests().size() : null,
                        data.getRecommendedTests() != null ? data.getRecommendedTests().size() : null);
                LOG.info(RECEIVED_MSG_PREFIX + JsonObjectMapper.toJson(data));
                // AgentLifeCycle gets only the short summary, while the full JSON goes to the log.
                AgentLifeCycle.notifyInfoMsg(infoMsg);
                return new GetTestsRecommendationsResult(slResult.getStatusCode(), data);
            }

            return new GetTestsRecommendationsResult(slResult.getStatusCode()); // no error. empty.
        }

        // The prefix and the server message are joined with no separator.
        String errorMsg = GET_ERROR + slResult.getStatusMessage();

        LOG.error(errorMsg);

        AgentLifeCycle.notifyErrorMsg(errorMsg);

        // The result keeps the raw server message, not the prefixed one that was logged.
        return new GetTestsRecommendationsResult(slResult.getStatusCode(), slResult.getStatusMessage());
    }

    @Override
    public String getTag() {
        return "TMS";
    }


    /**
     * Builds URLs of the form server/v1/test-recommendations/{bsid}/{testStage}.
     */
    public static class TestMngmtServiceRoutes {
        public static final String V1 = "v1";
        public static final String TEST_RECOMMENDATIONS = "test-recommendations";
        public static final String MODULE_PARAM = "uniqueModuleId";
        public static final String EXCLUDED_PARAM = "excluded";

        public static String getExcludedTestsUrl(String server, GetExcludedTestsRequest request) throws Exception {
            LOG.info("getExcludedTestsUrl: server:{}, request:{}", server, request);
            String[] path = {V1, TEST_RECOMMENDATIONS, request.getBsid(), request.getTestStage()};

            return new UrlBuilder().withHost(server).withPath(path).build();
        }

    }
}
