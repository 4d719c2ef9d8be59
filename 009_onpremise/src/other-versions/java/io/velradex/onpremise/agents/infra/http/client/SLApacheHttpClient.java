package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.apache.hc.client5.http.ClientProtocolException;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthScope;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.CredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpDelete;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpGet;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPost;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPut;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.client5.http.config.RequestConfig;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicScheme;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClients;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.io.HttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.protocol.HttpClientContext;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpHost;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.StringEntity;
import io.velradex.dependencies.org.apache.hc.core5.util.Timeout;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.http.commons.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class SLApacheHttpClient extends SLHttpClient {

    private static Logger LOG = LogFactory.getLogger(SLApacheHttpClient.class);
    private static final boolean UNAUTHORIZED = false;
    private static final boolean AUTHORIZED = true;

    private CloseableHttpClient httpClient;
    private SecurityProvidersOrganizer securityProvidersOrganizer = new SecurityProvidersOrganizer();

    private RequestConfigurator requestConfigurator;

    public SLApacheHttpClient(String token, ProxyInfo proxyInfo) {
        super(token, proxyInfo);

        requestConfigurator = new RequestConfigurator(token, isCompressRequests(), proxyInfo);

        initHttpClient();
    }

    @Override
    public void initConnection(SLHttpRequest.RequestContentType contentType) {
        // NOP - we don't need to init connection here
    }

    @Override
    public <T> SLHttpResult<T> sendPostRequest(final SLHttpRequest<T> request) {
        final HttpPost httpPost = new HttpPost(request.getUrl());
        final String body = fillHttpRequestBody(request, httpPost);
        return sendHttpRequest(request, httpPost, body);
    }

    @Override
    public <T> SLHttpResult<T> sendPutRequest(final SLHttpRequest<T> request) {
        final HttpPut httpPut = new HttpPut(request.getUrl());
        final String body = fillHttpRequestBody(request, httpPut);
        return sendHttpRequest(request, httpPut, body);
    }

    private <T> String fillHttpRequestBody(SLHttpRequest<T> request, HttpUriRequestBase httpRequest) {
        final String body = JsonObjectMapper.toJson(request.getRequestData());

        final StringEntity stringEntity = new StringEntity(body, resolveContentType(request));
        httpRequest.setEntity(stringEntity);
        return body;
    }

    private ContentType resolveContentType(SLHttpRequest<?> request) {
        switch (request.getContentType()) {
            case APPLICATION_OCTET_STREAM:
                return ContentType.APPLICATION_OCTET_STREAM;
            default:
                return ContentType.APPLICATION_JSON;
        }
    }

    @Override
    public <T> SLHttpResult<T> sendGetRequest(final SLHttpRequest<T> request) {
        final HttpGet httpGet = new HttpGet(request.getUrl());
        return sendHttpRequest(request, httpGet, null);
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(final SLHttpRequest<T> request) {
        if (request.getRequestData() == null) {
            final HttpDelete httpDelete = new HttpDelete(request.getUrl());
            return sendHttpRequest(request, httpDelete, null);
        }
        else {
            final HttpDelete httpDelete = new HttpDelete(request.getUrl());
            final String body = fillHttpRequestBody(request, httpDelete);
            return sendHttpRequest(request, httpDelete, body);
        }
    }

    @Override
    public SLHttpResult.SLHttpResultVoid downloadFileRequest(String serviceTag, String fromUrl, String toFileName) {
        FileDownloadExecutor.FileReader reader = new FileDownloadExecutor.FileReader() {
            private CloseableHttpResponse response = null;
            private boolean resent;

            @Override
            public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {
                try {
                    HttpGet httpGet = new HttpGet(fromUrl);

                    requestConfigurator.configureRequest(httpGet, UNAUTHORIZED);
                    response = httpClient.execute(httpGet);

                }
                catch (Throwable e) {
                    if (!resent && BouncyCastleProviderHelper.isBouncyCastleProviderException(e)) {
                        securityProvidersOrganizer.moveSunECProviderOnTop();
                        resent = true;
                        readFile(fromUrl, proxyInfo);
                        return;
                    }

                    throw e;
                }
                finally {
                    securityProvidersOrganizer.restoreOriginalOrder();
                }
            }

            @Override
            public int getStatusCode() {
                if (response != null) {
                    return response.getCode();
                }

                return -1;
            }

            @Override
            public InputStream getInputSTream() throws Throwable {
                if (response != null && response.getEntity() != null) {
                    return response.getEntity().getContent();
                }
                return null;
            }
        };

        return FileDownloadExecutor.execute(fromUrl, toFileName, null, reader);
    }

    @Override
    public boolean isFatalError(Throwable e) {
        return super.isFatalError(e) ||
                e instanceof ClientProtocolException;
    }


    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> slRequest, HttpUriRequestBase httpRequest, String nullableBody) {
        return sendHttpRequest(slRequest, httpRequest, AUTHORIZED, nullableBody, false);
    }

    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> slRequest, HttpUriRequestBase httpRequest, boolean authorized, String nullableBody, boolean resent) {
        logRequestStart(slRequest.getServiceTag(), httpRequest.getMethod(), httpRequest.getRequestUri(), nullableBody);

        SLHttpResult<T> slResult = new SLHttpResult<>();
        CloseableHttpResponse response = null;

        try {
            requestConfigurator.configureRequest(httpRequest, authorized);
            response = httpClient.execute(httpRequest);

            return fillResult(response, slResult, slRequest.getResponseClass());
        }
        catch (HttpExceptions.SLHttp404NotFoundException e) {
            slResult.setStatusCode(404);
            throw e;
        }
        catch (Throwable e) {
            if (!resent && BouncyCastleProviderHelper.isBouncyCastleProviderException(e)) {
                securityProvidersOrganizer.moveSunECProviderOnTop();
                return sendHttpRequest(slRequest, httpRequest, AUTHORIZED, nullableBody, true);
            }

            return handleErrorResponse(httpRequest, slResult, e);
        }
        finally {
            logRequestEnd(slRequest.getServiceTag(), httpRequest.getMethod(), httpRequest.getRequestUri(),
                    slResult, slRequest.isIgnoreError404());

            closeResponse(response);
            securityProvidersOrganizer.restoreOriginalOrder();
        }
    }

    protected <T> SLHttpResult<T> fillResult(CloseableHttpResponse response, SLHttpResult<T> slResult, Class<T> responseClass) throws Exception {
        slResult.setStatusCode(response.getCode());

        HttpEntity responseHttpEntity = response.getEntity();
        if (responseHttpEntity != null) {
            HttpRequestResponseMapper.setResponseBody(slResult, responseHttpEntity.getContent());
        }

        handleResponse(slResult, responseClass);
        return slResult;
    }

    protected void initHttpClient() {
        if (httpClient != null) {
            return;
        }

        HttpClientBuilder httpClientBuilder = HttpClients.custom().useSystemProperties();

        // request config
        httpClientBuilder = requestConfigurator.initRequestConfiguration(httpClientBuilder);

        httpClient = httpClientBuilder.build();
    }

    protected void closeResponse(CloseableHttpResponse response) {
        try {
            if (response != null) {
                response.close();
            }
        }
        catch (Exception e) {
            // ignore
        }
    }
    protected void closeClient() {
        try {
            if (httpClient != null) {
                httpClient.close();
            }
        }
        catch (Exception e) {
            // ignore
        }
        finally {
            httpClient = null;
        }
    }

    protected <T> SLHttpResult<T> handleErrorResponse(HttpUriRequestBase httpRequest, SLHttpResult<T> slResult, Throwable e) {
        String msg = String.format("Failed to send '%s' request to '%s'. Error: %s",
                httpRequest.getMethod(), httpRequest.getRequestUri(), e.toString());

        if (!(e instanceof HttpExceptions.SLHttpException)) {
            LOG.error(msg, e);
        }
        throw new HttpExceptions.SLHttpException(msg, slResult);
    }

    @Override
    public String toString() {
        return String.format("%s [%s]", this.getClass().getSimpleName(), super.toString());
    }

    @Generated
    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    @Generated
    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    static final class BouncyCastleProviderHelper {
        public static final String BOUNCY_CASTLE_ERROR_MSG = "parameter object not a ECParameterSpec";

        static boolean isBouncyCastleProviderException(Throwable e) {
            if (isKnown(e)) {
                return true;
            }

            Throwable cause = e.getCause();
            if (cause != null) {
                return isBouncyCastleProviderException(cause);
            }

            return false;
        }

        static boolean isKnown(Throwable exception) {
            return BOUNCY_CASTLE_ERROR_MSG.equals(exception.getMessage()) &&
                    exception instanceof InvalidAlgorithmParameterException;
        }

        private BouncyCastleProviderHelper() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    static class RequestConfigurator {
        private String token;
        private boolean compressRequest;
        private ProxyInfo proxyInfo;

        private RequestConfig requestConfiguration;

        RequestConfigurator(String token, boolean compressRequest, ProxyInfo proxyInfo) {
            this.token = token;
            this.compressRequest = compressRequest;
            this.proxyInfo = proxyInfo;
        }

        protected void configureRequest(HttpUriRequestBase httpRequest, boolean authorized) throws Exception {
            if (authorized) {
                httpRequest.setHeader("Authorization", "Bearer " + token);
            }
            httpRequest.setConfig(requestConfiguration);
        }

        protected HttpClientBuilder withProxy(HttpClientBuilder httpClientBuilder, RequestConfig.Builder requestConfigBuilder) {
            URL proxyUrl = proxyInfo.getUrl();

            HttpHost proxyHost = new HttpHost(proxyUrl.getProtocol(), proxyUrl.getHost(), proxyUrl.getPort());
            requestConfigBuilder.setProxy(proxyHost);

            if (proxyInfo.isAuthorized()) {
                httpClientBuilder = withCredentials(httpClientBuilder);
                requestConfigBuilder.setProxyPreferredAuthSchemes(Arrays.asList(
                        "Basic"));
            }

            LOG.info("using proxy:'{}'", proxyInfo);
            return httpClientBuilder;
        }

        protected HttpClientBuilder withCredentials(HttpClientBuilder httpClientBuilder) {
            CredentialsProvider credsProvider = createCredentialsProvider();
            httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
            return httpClientBuilder;
        }

        protected CredentialsProvider createCredentialsProvider() {
            BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(
                    new AuthScope(proxyInfo.getHost(), proxyInfo.getPort()),
                    new UsernamePasswordCredentials(proxyInfo.getUser(), proxyInfo.getPassword().toCharArray()));

            // create AuthCache instance
            AuthCache authCache = new BasicAuthCache();

            // generate BASIC scheme object and add it to the local auth cache
            BasicScheme basicAuth = new BasicScheme();
            HttpHost proxyHost = new HttpHost(proxyInfo.getProtocol(), proxyInfo.getHost(), proxyInfo.getPort());
            authCache.put(proxyHost, basicAuth);

            // Add AuthCache to the execution context
            HttpClientContext context = HttpClientContext.create();
            context.setCredentialsProvider(credsProvider);
            context.setAuthCache(authCache);

            return credsProvider;
        }

        protected HttpClientBuilder initRequestConfiguration(HttpClientBuilder httpClientBuilder) {
            // configure ssl
            httpClientBuilder = configureSSL(httpClientBuilder);

            RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                    .setContentCompressionEnabled(compressRequest)
                    .setConnectTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getConnectionTimeoutMsec()))
                    .setConnectionRequestTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getReadTimeoutMsec()))
                    .setResponseTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getReadTimeoutMsec()));

            if (proxyInfo != null && !proxyInfo.isEmpty()) {
                httpClientBuilder = withProxy(httpClientBuilder, requestConfigBuilder);
            }

            requestConfiguration = requestConfigBuilder.build();
            httpClientBuilder.setDefaultRequestConfig(requestConfiguration);

            return httpClientBuilder;
        }

        /**
         * Applies the custom SSL context from {@link SSLCertificateHandler} to the builder, but only when such a
         * context exists and certificate errors are configured to be ignored; otherwise the builder is returned
         * unchanged.
         *
         * @param httpClientBuilder The {@link HttpClientBuilder} instance to be configured.
         * @return The builder, with a connection manager using the custom SSL context if it was applied.
         */
        protected HttpClientBuilder configureSSL(HttpClientBuilder httpClientBuilder) {
            SSLContext sslContext = SSLCertificateHandler.createCustomSSLContext();

            if (sslContext != null && SSLCertificateHandler.shouldIgnoreCertificateErrors()) {
                // Create an SSL socket factory that ignores hostname verification
                SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactoryBuilder.create()
                        .setSslContext(sslContext)
                        .setHostnameVerifier(NoopHostnameVerifier.INSTANCE) // Ignore hostname verification
                        .build();

                // Create a connection manager with the socket factory
                HttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                        .setSSLSocketFactory(sslSocketFactory)
                        .build();
                return httpClientBuilder.setConnectionManager(connectionManager);
            }

            return httpClientBuilder;
        }
    }
}
