/*
 * Fetches the agent's configuration from the configuration service with an HTTP GET.
 * sendGetConfigurationRequest first applies the configured read and connect timeouts to the shared
 * HTTP client. It then builds the URL from the server address, the config path and one encoded
 * path segment for each request field, and parses the reply through ConfigurationResponse.
 * Failures never reach the caller as exceptions; they come back as null.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.Http404NotFoundException;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.AgentCoreServiceProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.ServiceProxiesURLs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ConfigurationServiceProxy extends AgentCoreServiceProxy {

    private static Logger log = LogFactory.getLogger(ConfigurationServiceProxy.class);


    public ConfigurationServiceProxy(ConfigurationData configuration, ErrorsManager errorsManager) {
        // Requests to this service are sent uncompressed.
        super(configuration, errorsManager, false);
    }

    /**
     * Returns null on a 404 or on any other exception; only the non-404 errors are recorded in the
     * errors manager.
     */
    public ConfigurationResponse sendGetConfigurationRequest(ConfigurationRequest request) {

        // The timeouts are read and set again on every call, so any change to the configured
        // values applies to the next request.
        initHttpClient();
        String url = getServerUrl(request);

        log.info("[TO CS] - sendGetConfigurationRequest. Url for configuration: '{}'", url);
        try {
            SLHttpResult<ConfigurationResponse> configurationResponse = getHttpClient().sendGetRequest(url, ConfigurationResponse.class);
            log.info("[FROM CS] - received configuration response: '{}'.", configurationResponse.getResponseObject());
            return configurationResponse.getResponseObject();
        }
        catch(Http404NotFoundException e)
        {
            log.warn("[FROM CS] - Server returned a 404 response.");
            return null;

        }
        catch (Exception e) {
            log.error("[FROM CS] - Error while trying to send request. Error:", e);
            getErrorsManager().setLastErrorAsString(e);
            return null;
        }
    }

    private void initHttpClient() {
        getHttpClient().setReadTimeout(getConfigurationData().getConfigurationServiceReadTimeout());
        getHttpClient().setConnectTimeout(getConfigurationData().getConfigurationServicesConnectTimeout());

    }

    private String getServerUrl(ConfigurationRequest request) {
        return this.getConfigurationData().getServer() + ServiceProxiesURLs.CONFIG_URL + toUrl(request);
    }

    /**
     * Each segment is followed by a slash, so the URL ends with one; for example, customer c1, app
     * "my app" and no branch give "c1/", "my+app/" and "null/".
     */
    private String toUrl(ConfigurationRequest request) {
        StringBuilder sb = new StringBuilder();
        sb.append(getValueOrNull(request.getCustomerId())).append("/");
        if(request.getToken() == null) {
        	sb.append(getValueOrNull(request.getToken())).append("/");
        }
        sb.append(getValueOrNull(request.getAppName())).append("/");
        sb.append(getValueOrNull(request.getBranch())).append("/");
        sb.append(getValueOrNull(request.getEnvironmentName())).append("/");
        sb.append(getValueOrNull(request.getAgentName())).append("/");
        sb.append(getValueOrNull(request.getAgentVersion())).append("/");

        return sb.toString();
    }

    /**
     * Null or empty values become the literal text null, so their segment is still present. Other
     * values are form-encoded as UTF-8, where a space becomes +. If encoding fails, the error is
     * logged and null is used as well.
     */
    private String getValueOrNull(String value) {

        if (value != null && value.length() > 0) {
            try {
                return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                log.error("Failed to encode value. Error:", e);
            }
        }
        return "null";
    }

    /**
     * Short tag for this proxy, matching the CS prefix in its log lines.
     */
    @Override
    public String getTag() {
        return "CS";
    }
}
