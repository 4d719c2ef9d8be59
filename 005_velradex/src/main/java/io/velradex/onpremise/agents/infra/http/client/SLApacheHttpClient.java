/*
 * Sends the agent's HTTP calls through a single Apache HttpClient 5 classic client. POST, PUT and
 * DELETE with data first attach a body in fillHttpRequestBody; every verb then goes through
 * sendHttpRequest. That method configures the request, executes it, and turns the response into an
 * SLHttpResult through fillResult. The client, the request configurator and the security provider
 * organizer are shared by all requests. A BouncyCastle provider error or an SSL broken pipe
 * triggers one resend, after reordering providers or rebuilding the client.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.ClientProtocolException;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpDelete;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpGet;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPost;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPut;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClients;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.StringEntity;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor;
import io.velradex.onpremise.agents.infra.http.utils.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

public class SLApacheHttpClient extends SLHttpClient {

    private static Logger LOG = LogFactory.getLogger(SLApacheHttpClient.class);

    /**
     * The client is built once in the constructor and replaced only by restartInternalClient.
     * closeClient sets it to null, and initInternalHttpClient builds a new one only when it finds
     * null.
     */
    @Getter
    @Setter
    private CloseableHttpClient httpClient;
    /**
     * It moves SunEC to the top only while one failed request is resent. sendHttpRequest restores
     * the original order after every attempt.
     */
    private SecurityProvidersOrganizer securityProvidersOrganizer = new SecurityProvidersOrganizer();
    private HttpRequestConfigurator requestConfigurator;



    public SLApacheHttpClient(String token, ProxyInfo proxyInfo) {
        super(token, proxyInfo);
        // This must come before initInternalHttpClient, which reads requestConfigurator to set up
        // the builder. In the reverse order that call would hit a null field.
        requestConfigurator = new HttpRequestConfigurator(token, isCompressRequests(), proxyInfo);
        initInternalHttpClient();
    }

    @Override
    public void initConnection(SLHttpRequest.RequestContentType contentType) {
    }


    @Override
    public <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request) {
        HttpPost httpPost = new HttpPost(request.getUrl());
        String body = fillHttpRequestBody(request, httpPost);
        return sendHttpRequest(request, httpPost, body);
    }

    @Override
    public <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request) {
        HttpPut httpPut = new HttpPut(request.getUrl());
        String body = fillHttpRequestBody(request, httpPut);
        return sendHttpRequest(request, httpPut, body);
    }

    /**
     * When the request data is already an HttpEntity, it is attached as is and only its class name
     * is returned for the log. Any other data is serialized to JSON and sent as a string entity,
     * with the content type the configurator resolves for the request.
     */
    private <T> String fillHttpRequestBody(SLHttpRequest<T> request, HttpUriRequestBase httpRequest) {
        String body;
        Object requestData = request.getRequestData();
        if (requestData instanceof HttpEntity) {
            HttpEntity httpEntity = (HttpEntity)requestData;
            httpRequest.setEntity(httpEntity);
            body = requestData.getClass().getName(); //for logging
        } else {
            body = JsonObjectMapper.toJson(requestData);
            StringEntity stringEntity = new StringEntity(body, requestConfigurator.resolveContentType(request));
            httpRequest.setEntity(stringEntity);
        }
        return body;
    }


    @Override
    public <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request) {
        HttpGet httpGet = new HttpGet(request.getUrl());
        return sendHttpRequest(request, httpGet, null);
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request) {
        SLHttpResult<T> slResult;
        // With no request data, the DELETE carries no entity and a null body is logged. Otherwise
        // the body is filled exactly as for POST and PUT.
        if (request.getRequestData() == null) {
            HttpDelete httpDelete = new HttpDelete(request.getUrl());
            slResult = sendHttpRequest(request, httpDelete, null);
        } else {
            HttpDelete httpDelete = new HttpDelete(request.getUrl());
            String body = fillHttpRequestBody(request, httpDelete);
            slResult = sendHttpRequest(request, httpDelete, body);
        }

        return slResult;
    }



    @Override
    public SLHttpResult.SLHttpResultVoid downloadFileRequest(String serviceTag, String fromUrl, String toFileName) {
        // A new reader is built for each download from the current client, configurator and
        // organizer.
        FileDownloadExecutor.FileReader reader = new FileDownloadReader(httpClient, requestConfigurator, securityProvidersOrganizer);
        return FileDownloadExecutor.execute(fromUrl, toFileName, null, reader);
    }

    @Override
    public boolean isFatalError(Throwable e) {
        // Protocol errors are counted as fatal on top of the base class rules. sendHttpRequest
        // also never resends them.
        return super.isFatalError(e) || e instanceof ClientProtocolException;
    }

    /**
     * A plain send is authorized and is marked as a first attempt, so it may still be resent once.
     */
    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> slRequest, HttpUriRequestBase httpRequest, String nullableBody) {
        return sendHttpRequest(slRequest, httpRequest, AuthorizationMode.AUTHORIZED, nullableBody, false);
    }

    /**
     * Sends one request and fills the result; on success the result is returned, on failure an
     * SLHttpException is thrown. The two retry branches send the request once more, AUTHORIZED
     * whatever mode was passed here; a resent request that fails again ends with that error.
     */
    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> slRequest, HttpUriRequestBase httpRequest, AuthorizationMode authorized, String nullableBody, boolean resent) {

        logRequestStart(slRequest.getServiceTag(), httpRequest.getMethod(), slRequest.getUrl(), nullableBody);
        SLHttpResult<T> slResult = new SLHttpResult<>();
        CloseableHttpResponse response = null;
        try {
            // Configuration runs again on each attempt, because a resend passes the same request
            // object back through here.
            requestConfigurator.configureRequest(httpRequest, authorized, slRequest.getServiceTag(), slRequest.isIgnoreError404());
            response = httpClient.execute(httpRequest);
            fillResult(slRequest, httpRequest.getMethod(), response, slResult, slRequest.getResponseClass());
        } catch (ClientProtocolException protocolException) {
            // The exception is wrapped and thrown without a resend.
            throw handleClientProtocolException(httpRequest, slResult, protocolException);
        } catch (HttpExceptions.SLHttp404NotFoundException e) {
            // The 404 status is recorded on the result before the exception passes on unwrapped.
            slResult.setStatusCode(404);
            throw e;
        } catch (Throwable e) {
            // The provider reorder and the client restart are tried once for a request.
            if(!resent && ExceptionMatchers.isBouncyCastleProviderException(e)) {
                securityProvidersOrganizer.moveSunECProviderOnTop();
                // resent=true stops a second failure from reaching either resend branch again.
                // That failure then goes to handleErrorResponse.
                return sendHttpRequest(slRequest, httpRequest, AuthorizationMode.AUTHORIZED, nullableBody, true);
            }
            if(!resent && ExceptionMatchers.isSslBrokenPipeException(e)) {
                // The old client is closed and set to null first, so initInternalHttpClient builds
                // a fresh one for the resend.
                restartInternalClient();
                return sendHttpRequest(slRequest, httpRequest, AuthorizationMode.AUTHORIZED, nullableBody, true);
            }
            // handleErrorResponse always throws, so this return statement never completes
            // normally.
            return handleErrorResponse(httpRequest, slResult, e);
        } finally {
            logRequestEnd(slRequest.getServiceTag(), httpRequest.getMethod(), slRequest.getUrl(), slResult, slRequest.isIgnoreError404());
            // The response is still null here when execute threw, and closeResponse skips it.
            closeResponse(response);
            // Suppose a BouncyCastle error occurs. The outer call reorders providers and calls
            // itself. The nested call's finally restores the order, then the outer finally
            // restores it again. The new order therefore lasts only for the resend.
            securityProvidersOrganizer.restoreOriginalOrder();
        }

        return slResult;
    }

    private HttpExceptions.SLHttpException handleClientProtocolException(HttpUriRequestBase httpRequest, SLHttpResult slResult, ClientProtocolException protocolException) {
        String originalMessage = protocolException.getCause().getMessage();
        if(originalMessage != null) {
            LOG.error("Exception message is: " + originalMessage);
            // The message is also logged as its UTF-8 byte values, which shows characters the
            // plain text does not.
            LOG.error("Exception message in bytes is: " + Arrays.toString(originalMessage.getBytes(StandardCharsets.UTF_8)));
        }
        return new HttpExceptions.SLHttpException("Exception during call " + httpRequest.getMethod() + " " +
                httpRequest.getPath(), slResult, protocolException);
    }

    protected <T> SLHttpResult<T> fillResult(SLHttpRequest<T> request, String method, CloseableHttpResponse response, SLHttpResult<T> slResult, Class<T> responseClass) throws IOException, UnsupportedOperationException {
        // The status is set first, so logging and handleResponse see it even when the response has
        // no entity.
        slResult.setStatusCode(response.getCode());
        HttpEntity responseHttpEntity = response.getEntity();
        if (responseHttpEntity != null) {
            InputStream contentStream = null;
            try {
                // If the entity cannot provide content, the stream stays null and a null stream is
                // passed to the mapper.
                contentStream = responseHttpEntity.getContent();
            } catch (UnsupportedOperationException ue) {
                LOG.error("Exception in reading response content", ue);
            }

            HttpRequestResponseMapper.setResponseBody(slResult, contentStream);
        }
        logRequestEnd(request.getServiceTag(), method, request.getUrl(), slResult, request.isIgnoreError404());

        // Status and body are interpreted by handleResponse for the expected response class.
        handleResponse(slResult, responseClass);
        return slResult;
    }

    protected void initInternalHttpClient() {
        // An existing client is kept, so calling this twice does not leak a second client.
        if (httpClient != null) {
            return;
        }

        HttpClientBuilder httpClientBuilder = HttpClients.custom().useSystemProperties();
        httpClientBuilder = requestConfigurator.initRequestConfiguration(httpClientBuilder);

        httpClient = httpClientBuilder.build();
    }


    protected void restartInternalClient() {
        // The order matters: initInternalHttpClient returns early unless closeClient has first set
        // the field to null.
        closeClient();
        initInternalHttpClient();
    }

    /**
     * Close errors are swallowed, so they cannot replace the result or the exception of the
     * request itself.
     */
    protected void closeResponse(CloseableHttpResponse response) {
        try {
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
        }
    }

    protected void closeClient() {
        try {
            if (this.httpClient != null) {
                httpClient.close();
            }
        } catch (Exception e) {
        } finally {
            //set to null even in case of exception during close
            this.httpClient = null;
        }
    }

    /**
     * The error is logged only when it is not already an SLHttpException, which keeps errors that
     * were logged earlier from being logged again. Every path throws a new SLHttpException that
     * carries the partly filled result.
     */
    protected <T> SLHttpResult<T> handleErrorResponse(HttpUriRequestBase httpRequest, SLHttpResult<T> slResult, Throwable e) {
        String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", httpRequest.getMethod(), httpRequest.getRequestUri(), e.toString());

        if (!(e instanceof HttpExceptions.SLHttpException)) {
            LOG.error(msg, e);
        }

        throw new HttpExceptions.SLHttpException(msg, slResult, e);
    }

    @Override
    public String toString() {
        // The subclass name is prefixed to the base class description, for example
        // "SLApacheHttpClient [...]".
        return String.format("%s [%s]", getClass().getSimpleName(), super.toString());
    }

}
