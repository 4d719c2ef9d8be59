/*
 * Sends POST and GET requests through a CustomHttpConnection, turning POST payloads into JSON and
 * rejecting PUT and DELETE with a RuntimeException. Each request goes through sendHttpRequest: log
 * the start, make sure the default headers exist, and build an SLHttpCustomRequest from the token,
 * body, headers and compression flag. It then hands that request to the connection with the proxy
 * settings, logs the end and passes the result to the inherited handleResponse with the expected
 * response class. The header map belongs to the client instance and is given to every request it
 * sends. File downloads skip the request object and go straight to the connection.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.http.utils.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

public class SLCustomHttpClient extends SLHttpClient {

    private static Logger LOG = LogFactory.getLogger(SLCustomHttpClient.class);

    /**
     * The Lombok setter lets callers replace the connection built in the constructor; every later
     * request and download uses the replacement.
     */
    @Setter
    private CustomHttpConnection httpConnection;

    private Map<String, String> defaultHeaders = new HashMap<>();

    public SLCustomHttpClient(String token, ProxyInfo proxyInfo) {
        super(token, proxyInfo);
        SSLCertificateHandler.createCustomSSLContext();
        httpConnection = new CustomHttpConnection();
        LOG.debug("Created {}", this);
    }

    @Override
    public void initConnection(SLHttpRequest.RequestContentType contentType) {
        // Both headers are added on the first call and reused afterwards; the contentType argument
        // does not change them, so a GET also advertises a JSON content type.
        if (defaultHeaders.size() == 0) {
            defaultHeaders.put("Content-Type", "application/json;charset=utf-8");
            defaultHeaders.put("Accept-Charset", "utf-8");
        }
    }

    @Override
    public <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request) {
        // The payload becomes JSON before sendHttpRequest, so the start log records the exact body
        // that is sent.
        String body = JsonObjectMapper.toJson(request.getRequestData());
        return sendHttpRequest(request, body, SLHttpCustomRequest.HttpRequestMethod.POST);
    }

    @Override
    public <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request) {
        return sendHttpRequest(request, null, SLHttpCustomRequest.HttpRequestMethod.GET);
    }

    @Override
    public <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request) {
        // As with delete, the custom connection models GET, POST and HEAD only.
        throw new RuntimeException("Put http request is not supported");
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request) {
        throw new RuntimeException("Delete http request is not supported");
    }

    @Override
    public SLHttpResult.SLHttpResultVoid downloadFileRequest(String serviceTag, String fromUrl, String toFileName) {
        logRequestStart(serviceTag, SLHttpCustomRequest.HttpRequestMethod.GET.name(), fromUrl, null);
        // Downloads are logged as GET, and the last argument to logRequestEnd is the constant
        // false, whereas sendHttpRequest takes that flag from the request.
        SLHttpResult.SLHttpResultVoid slResult = httpConnection.downloadFile(fromUrl, toFileName, getProxyInfo());
        logRequestEnd(serviceTag, SLHttpCustomRequest.HttpRequestMethod.GET.name(), fromUrl, slResult, false);
        return slResult;
    }

    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> request, String nullableBody, SLHttpCustomRequest.HttpRequestMethod requestMethod) {
        logRequestStart(request.getServiceTag(), requestMethod.name(), request.getUrl(), nullableBody);
        initConnection(request.getContentType());
        SLHttpCustomRequest customRequest = new SLHttpCustomRequest(request.getUrl(), requestMethod, getToken(), nullableBody, defaultHeaders, isCompressRequests());
        SLHttpResult<T> slResult = new SLHttpResult<>();
        // The connection receives a fresh result object, and its return value is what gets logged
        // and handled, whether or not it is the same instance.
        slResult = httpConnection.sendRequest(customRequest, getProxyInfo(), slResult);
        logRequestEnd(request.getServiceTag(), requestMethod.name(), request.getUrl(), slResult, request.isIgnoreError404());

        // Response handling runs after the end log, with the response class taken from the
        // original request.
        handleResponse(slResult, request.getResponseClass());
        return slResult;
    }

    @Override
    public String toString() {
        return String.format("SLCustomHttpClient [%s, httpConnection=%s, defaultHeaders=%s]", super.toString(), httpConnection, defaultHeaders);
    }

}
