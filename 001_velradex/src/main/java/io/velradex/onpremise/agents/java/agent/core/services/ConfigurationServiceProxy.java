/*
 * Fetches agent configuration from the configuration service as JSON. start must run first: it
 * passes the token and timeouts to the JsonClient and initializes it, and it does nothing when the
 * proxy is disabled. sendGetConfigurationRequest builds the URL from the request's fields, sends a
 * GET and returns the parsed ConfigurationResponse. It returns null after a 404 or any other
 * error.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.Http404NotFoundException;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.commons.services.JsonResponse;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.ConfigurationRequest;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.ConfigurationResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ConfigurationServiceProxy {

    private final ILogger log;
    /**
     * Read only by start.
     */
    private boolean enabled;
    private JsonClient jsonClient;
    private ConfigurationData configuration;
    private ErrorsManager errorsManager;

    public ConfigurationServiceProxy(ConfigurationData configuration, boolean enabled, JsonClient jsonClient, ILogger log, ErrorsManager errorsManager) {
        this.enabled = enabled;
        this.configuration = configuration;
        this.jsonClient = jsonClient;
        this.log = log;
        this.errorsManager = errorsManager;
    }

    public void start() {

        if (!enabled)
            return;

        jsonClient.setToken(configuration.getToken());
        jsonClient.setReadTimeout(configuration.getConfigurationServiceReadTimeout());
        jsonClient.setConnectTimeout(configuration.getConfigurationServicesConnectTimeout());

        jsonClient.init();
    }

    public ConfigurationResponse sendGetConfigurationRequest(ConfigurationRequest request) {

        String url = getServerUrl(request);
        log.info("[TO CS] - sendGetConfigurationRequest. Url for configuration: '{}'", url);
        JsonRequest<ConfigurationResponse> jsonRequest = new JsonRequest<ConfigurationResponse>();
        jsonRequest.setResponseClass(ConfigurationResponse.class);

        try {

            JsonResponse<ConfigurationResponse> jsonResponse = jsonClient.sendGetRequest(url, jsonRequest);
            ConfigurationResponse configurationResponse = jsonResponse.getResponseObject();
            log.info("[FROM CS] - received configuration response: '{}'.", configurationResponse);
            return configurationResponse;
        } catch (Http404NotFoundException e) {
            log.warning("[FROM CS] - Server returned a 404 response.");
        } catch (Exception e) {
            log.error("[FROM CS] - Error while trying to send request. Error:", e);
            errorsManager.setLastErrorAsString(e);
        }

        return null;
    }

    /**
     * A request carrying a token goes to the v2 path and one without goes to v1, e.g. server +
     * '/v2/config/' + the encoded segments.
     */
    private String getServerUrl(ConfigurationRequest request) {
        if (request.getToken() != null)
            return configuration.getServer() + "/v2/config/" + toUrl(request);

        return configuration.getServer() + "/v1/config/" + toUrl(request);
    }

    /**
     * Each segment is followed by a slash, giving customer/app/branch/environment/agent/version/
     * for v2; the v1 form has one extra segment after the customer id.
     */
    private String toUrl(ConfigurationRequest request) {
        StringBuilder sb = new StringBuilder();

        sb.append(getValueOrNull(request.getCustomerId()));
        sb.append("/");
        if (request.getToken() == null) {
            sb.append(getValueOrNull(request.getToken()));
            sb.append("/");
        }
        sb.append(getValueOrNull(request.getAppName()));
        sb.append("/");
        sb.append(getValueOrNull(request.getBranch()));
        sb.append("/");
        sb.append(getValueOrNull(request.getEnvironmentName()));
        sb.append("/");
        sb.append(getValueOrNull(request.getAgentName()));
        sb.append("/");
        sb.append(getValueOrNull(request.getAgentVersion()));
        sb.append("/");

        return sb.toString();
    }

    /**
     * Missing or empty values become the literal text 'null', so the path keeps its segment count.
     * Other values are form-encoded as UTF-8, e.g. 'my app' becomes 'my+app' and 'a/b' becomes
     * 'a%2Fb'.
     */
    private String getValueOrNull(String value) {
        if (value == null || value.length() <= 0)
            return "null";

        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("Failed to encode value. Error:", e);
            return "null";
        }
    }
}
