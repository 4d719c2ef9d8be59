/*
 * Sends JSON POST and GET requests and file downloads through a CustomHttpConnection. POST bodies
 * are serialized to JSON, and both request kinds go through sendHttpRequest. That method logs the
 * request, calls initConnection to push timeouts and default headers, and builds an SLHttpRequest
 * carrying the token, headers and compression flag. It then sends it, logs the outcome and passes
 * the result to handleResponse. The connection and the defaultHeaders map are shared by every
 * request; DELETE requests always throw.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.http.commons.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *  Http sending utility with no dependencies on external net libs
 *
 */
public class SLCustomHttpClient extends SLHttpClient {

    /**
     * One logger shared by all instances.
     */
    private static  Logger LOG = LogFactory.getLogger(SLCustomHttpClient.class);

    /**
     * Does the actual I/O; if it is replaced through the setter, the next initConnection pushes
     * the current timeouts into the new connection.
     */
    @Setter
    private CustomHttpConnection httpConnection;

    /**
     * Filled on the first initConnection; after that it is non-empty, so the defaults are never
     * added twice. Entries present beforehand prevent the defaults from being added at all.
     */
    private Map<String,String> defaultHeaders = new HashMap<>();

    public SLCustomHttpClient(String token, ProxyInfo proxyInfo) {
        // Uses "ANONYMOUS" as the service tag.
        this(token, proxyInfo, "ANONYMOUS");
    }

    public SLCustomHttpClient(String token, ProxyInfo proxyInfo, String serviceTag) {
        super(token, proxyInfo, serviceTag);

        // set certificate handling for self signed sites
        SSLCertificateHandler.ignoreCertificateErrorsIfNeeded();

        httpConnection = new CustomHttpConnection();
        LOG.info("Created {}", this);
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        super.setConnectTimeout(connectTimeout);
        // The null check covers any call made before the constructor assigns httpConnection.
        if (httpConnection != null) {
            httpConnection.setConnectTimeoutInMS(connectTimeout);
        }
    }

    @Override
    public void initConnection() {
        // Negative timeouts leave the connection's own setting unchanged; zero is passed on.
        if (getReadTimeout() >= 0){
            this.httpConnection.setReadTimeoutInMS(getReadTimeout());
        }
        if (getConnectTimeout() >= 0) {
             this.httpConnection.setConnectTimeoutInMS(getConnectTimeout());
        }
        if (this.defaultHeaders.size() == 0) {
            this.defaultHeaders.put("Content-Type", "application/json;charset=utf-8");
            this.defaultHeaders.put("Accept-Charset", "utf-8");
        }
    }

    @Override
    public <T> SLHttpResult<T> sendPostRequest(String url, Object requestData, Class<T> responseClass) {
        String body = JsonObjectMapper.toJson(requestData);
        return sendHttpRequest(url, body, HttpRequestMethod.POST, responseClass);
    }

    @Override
    public <T> SLHttpResult<T> sendGetRequest(String url, Class<T> responseClass) {
        return sendHttpRequest(url, null, HttpRequestMethod.GET, responseClass);
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(String url, Class<T> responseClass) {
        // Always throws, so callers get a RuntimeException instead of a result.
        throw new RuntimeException("Delete http request is not supported");
    }

    @Override
    public SLHttpResult.SLHttpResultVoid downloadFileRequest(String fromUrl, String toFileName) {
        // The body is logged as null because a download sends no request body.
        logRequestStart(HttpRequestMethod.GET.name(), fromUrl, null);
        SLHttpResult.SLHttpResultVoid slResult = this.httpConnection.downloadFile(fromUrl, toFileName, getProxyInfo());
        logRequestEnd(HttpRequestMethod.GET.name(), fromUrl, slResult);

        return slResult;
    }

    protected <T> SLHttpResult<T> sendHttpRequest(String requestUrl, String nullableBody, HttpRequestMethod requestMethod, Class<T> responseClass) {

        logRequestStart(requestMethod.name(), requestUrl, nullableBody);
        initConnection();
        // The same defaultHeaders map instance goes into every request.
        SLHttpRequest request = new SLHttpRequest(requestUrl, requestMethod, this.getToken(), nullableBody, this.defaultHeaders, isCompressRequests());
        SLHttpResult<T> slResult = new SLHttpResult<>();

        // The connection fills the empty result passed in, and the returned instance is the one
        // used from here on.
        slResult = this.httpConnection.sendRequest(request, getProxyInfo(), slResult);
        logRequestEnd(requestMethod.name(), requestUrl, slResult);
        // Runs after logging, so the logged result is the one from before handleResponse.
        handleResponse(slResult, responseClass);
        return slResult;
    }

    @Override
    public String toString() {
        return String.format("SLCustomHttpClient [%s, httpConnection=%s, defaultHeaders=%s]", super.toString(),
                httpConnection, defaultHeaders);
    }
}
