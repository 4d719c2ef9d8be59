/*
 * Queries the test-state tracker service with a GET to learn whether a test execution is active
 * for a customer and lab. start must run first, since it hands the configured token to the shared
 * JsonClient and initializes it. hasActiveExecution builds the URL from the configured server,
 * taking the v3 path when a token exists and v2 otherwise. It turns the response status, a 404 or
 * any other failure into a boolean, and records failures other than 404 in the ErrorsManager.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.UrlBuilder;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.Http404NotFoundException;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.commons.services.JsonResponse;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.TestExecutionRequest;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.TestExecutionResponse;

import java.net.MalformedURLException;

public class TestStateTrackerProxy {
    private final ILogger log;
    private boolean enabled;
    private JsonClient jsonClient;
    private ConfigurationData configuration;
    private ErrorsManager errorsManager;
    private static final String[] TEST_STATE_TRACKER_URL = new String[]{ "v2", "testExecution"};
    private static final String[] SECURED_TEST_STATE_TRACKER_URL = new String[]{ "v3", "testExecution"};

    public TestStateTrackerProxy(ConfigurationData configuration, JsonClient jsonClient, ILogger log, ErrorsManager errorsManager) {
        this.configuration = configuration;
        this.jsonClient = jsonClient;
        this.log = log;
        this.errorsManager = errorsManager;
    }

    public void start() {
        this.jsonClient.setToken(configuration.getToken());
        this.jsonClient.init();
    }

    public boolean hasActiveExecution(TestExecutionRequest testExecutionRequest) {
        try {
            String url = getServerUrl(testExecutionRequest);
            log.info("[TO TST] - send TestExecutionRequest. Request url: '{}'", url);
            JsonRequest<TestExecutionResponse> request = new JsonRequest<>();
            request.setResponseClass(TestExecutionResponse.class);
            JsonResponse<TestExecutionResponse> response = this.jsonClient.sendGetRequest(url, request);
            TestExecutionResponse responseObject = response.getResponseObject();
            log.info("[FROM TST] - received TestExecutionResponse. Response: '{}'.", responseObject);
            // pendingDelete yields false and created yields true; any other value, including null,
            // is logged as a warning but still yields true.
            String status = responseObject.getStatus();
            if ("pendingDelete".equals(status)) {
                return false;
            }
            if (status == null || !status.equals("created")) {
                log.warning("Server returned unexpected status. status: '{}'", responseObject.getStatus());
            }
            return true;
        }
        catch(Http404NotFoundException http404NotFoundException)
        {
            log.info("[FROM TST] - Couldn't find any mapping for the specified parameters.");
        }
        catch (Exception e) {
            log.error("[FROM TST] - Error while trying to send request. Error:", e);
            errorsManager.setLastErrorAsString(e);
        }
        return false;
    }

    private String getServerUrl(TestExecutionRequest testExecutionRequest) throws MalformedURLException {
        String host = this.configuration.getServer();
        UrlBuilder urlBuilder = new UrlBuilder();
        // Path segments and query parameters are added in this order; the environment parameter
        // takes the lab id, not an environment name.
        urlBuilder
                     .withHost(host)
                    .withPath((this.getTestStrackerUrl()))
                    .withQueryParam("customerId", testExecutionRequest.getCustomerId())
                    .withQueryParam("environment", testExecutionRequest.getLabId())
        ;

        return urlBuilder.toString();
    }

    private String[] getTestStrackerUrl() {
        // Token presence picks the secured v3 path over v2.
        if (this.configuration.getToken() != null) {
            return SECURED_TEST_STATE_TRACKER_URL;
        }

        return TEST_STATE_TRACKER_URL;
    }
}
