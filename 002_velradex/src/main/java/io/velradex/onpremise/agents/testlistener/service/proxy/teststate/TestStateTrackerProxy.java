/*
 * Asks the server for the recorded status of one test in one execution and returns the parsed
 * response. The constructor hands the configured token, server and proxy to the base handler, and
 * start() copies the token onto the base class's HTTP client. sendGetTestStatusRequest builds the
 * request URL from the server address, the execution id and the encoded test name. It then sends a
 * GET, logs the first status found and returns the response. Failures never escape: every path
 * that does not return a response returns null.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.teststate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.Http404NotFoundException;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.utils.TestExecutionData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TestStateTrackerProxy extends ExecutionStateProxyHandler {
    private static Logger LOG = LogFactory.getLogger(TestStateTrackerProxy.class);

    private ConfigurationData configurationData;
    private ErrorsManager errorsManager;

    public TestStateTrackerProxy(ConfigurationData configurationData, ErrorsManager errorsManager) {
        super(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        this.configurationData = configurationData;
        this.errorsManager = errorsManager;
    }

    /**
     * Copies the configured token onto the HTTP client obtained from the base class, so requests
     * sent after this call carry it.
     */
    public void start() {
        getHttpClient().setToken(configurationData.getToken());
    }

    public TestsStatusesResponse sendGetTestStatusRequest(TestExecutionData testExecutionData) {
        LOG.info("[TO TSS] - sendGetTestStatusRequest. TestName: '{}', ExecutionId: '{}'",
                testExecutionData.getTestName(), testExecutionData.getExecutionId());

        // The test name is URL-encoded before it is appended to the query string, so a name
        // holding '&', '#' or spaces keeps the URL intact.
        String url = buildTestStatusUrl() + testExecutionData.getExecutionId() +
                "?testName=" + encodeQueryValue(testExecutionData.getTestName());

        try {
            SLHttpResult<TestsStatusesResponse> testsStatusesResponse = getHttpClient()
                    .sendGetRequest(url, TestsStatusesResponse.class);

            LOG.info("[FROM TSS] - received test status: '{}'.", tryParseTestStatus(testsStatusesResponse.getResponseObject()));
            return testsStatusesResponse.getResponseObject();
        } catch (Http404NotFoundException e) {
            LOG.info("[FROM TSS] - Couldn't find test status for '{}'", url);
        } catch (Exception e) {
            LOG.error("[TO TSS] - Error while trying to send request. Error:", e);
            errorsManager.setLastErrorAsString(e);
        }

        // Callers get null both when no status exists and when the request failed, so they cannot
        // tell the two cases apart.
        return null;
    }

    private String buildTestStatusUrl() {
        return getServer() + "/v2/test/status/";
    }

    /**
     * A null value is returned unchanged. UTF-8 is always supported by the JVM, so the checked
     * exception is only wrapped to satisfy the compiler.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the first entry's status is reported. A null or empty list yields null, which the
     * caller uses only in a log line.
     */
    private String tryParseTestStatus(TestsStatusesResponse testsStatusesResponse) {
        List<TestStatus> tests = testsStatusesResponse.getTests();
        if (tests != null && tests.size() > 0) {
            return tests.get(0).getStatus();
        }

        return null;
    }

    @Override
    public String getTag() {
        return "TST";
    }
}
