/*
 * Prepares an Apache HttpClient builder and each outgoing agent request. initRequestConfiguration
 * must run first. It chooses the connection manager: a trust-all pool when certificate errors are
 * to be ignored, otherwise the mTLS one. It then builds the shared RequestConfig with timeouts,
 * compression and an optional outbound proxy with Basic credentials, and stores that config.
 * configureRequest then stamps each request with either a bearer token or the proxy-server
 * headers, adds the agent identification headers and attaches the stored config; using a proxy
 * server and having an outbound proxy are separate settings.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.utils.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthScope;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.CredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.client5.http.config.RequestConfig;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicScheme;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.io.HttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.protocol.HttpClientContext;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpHost;
import io.velradex.dependencies.org.apache.hc.core5.util.Timeout;
import io.velradex.dependencies.org.slf4j.Logger;

public class HttpRequestConfigurator {
    private static Logger LOG = LogFactory.getLogger(HttpRequestConfigurator.class);
    /**
     * Bearer token, sent only on authorized requests and only when no proxy server host is
     * configured.
     */
    private String token;
    private boolean compressRequest;
    /**
     * Outbound network proxy; when null or empty, no proxy is set on the request config.
     */
    private ProxyInfo proxyInfo;
    /**
     * Built by initRequestConfiguration and then reused for every request; it stays null until
     * that method has run.
     */
    private RequestConfig requestConfiguration;
    private boolean useProxyServer;

    public HttpRequestConfigurator(String token, boolean compressRequest, ProxyInfo proxyInfo) {
        this.token = token;
        this.compressRequest = compressRequest;
        this.proxyInfo = proxyInfo;
        // Read once here, so a proxy server host set after construction does not change how later
        // requests are labelled.
        this.useProxyServer = StringUtils.isNotEmpty(SLHttpConfiguration.getProxyServerHost());
    }

    public void configureRequest(HttpUriRequestBase httpRequest, AuthorizationMode authorizationMode) throws Exception {
        // Delegates with no service tag and 404 not ignored, so in proxy-server mode the
        // ignore-error-404 header is still sent, as false.
        configureRequest(httpRequest, authorizationMode, null, false);
    }

    public void configureRequest(HttpUriRequestBase httpRequest, AuthorizationMode authorizationMode, String serviceTag, boolean ignoreError404) throws Exception {
        // In case of proxy server we will remove token but add sl headers
        if (!useProxyServer && authorizationMode.equals(AuthorizationMode.AUTHORIZED)) {
            // For example, an AUTHORIZED call with token abc gets the header Bearer abc, while any
            // other mode, or any call through the proxy server, carries no token.
            httpRequest.setHeader("Authorization", "Bearer " + this.token);
        }

        if (useProxyServer) {
            // Proxy-server headers are added whatever the authorization mode is.
            setProxyServerHeaders(httpRequest, serviceTag, ignoreError404);
        }

        // Identification headers are added in both modes, after the mode-specific headers.
        AgentIdentificationDataHolder.addAgentParametersToHttpHeaders(httpRequest);
        // Attaches the config from initRequestConfiguration; called before that method, this
        // attaches null.
        httpRequest.setConfig(this.requestConfiguration);
    }

    private void setProxyServerHeaders(HttpUriRequestBase httpRequest, String serviceTag, boolean ignoreError404) {
        // The tag header is left out when no tag is given, but ignore-error-404 is always written,
        // as the string true or false.
        if (serviceTag != null) {
            httpRequest.setHeader("sl-service-proxy-tag", serviceTag);
        }

        httpRequest.setHeader("ignore-error-404", String.valueOf(ignoreError404));
    }

    public ContentType resolveContentType(SLHttpRequest<?> request) {
        // Any value other than octet stream, JSON included, maps to JSON; a null content type
        // makes the switch throw NullPointerException.
        switch (request.getContentType()) {
            case APPLICATION_OCTET_STREAM:
                return ContentType.APPLICATION_OCTET_STREAM;
            case APPLICATION_JSON:
            default:
                return ContentType.APPLICATION_JSON;
        }
    }

    protected HttpClientBuilder withProxy(HttpClientBuilder httpClientBuilder, RequestConfig.Builder requestConfigBuilder) {
        URL proxyUrl = proxyInfo.getUrl();
        // The proxy host comes from the URL's protocol, host and port; URL.getPort returns -1 when
        // the URL has no explicit port, and that value is passed on unchanged.
        HttpHost proxyHost = new HttpHost(proxyUrl.getProtocol(), proxyUrl.getHost(), proxyUrl.getPort());
        requestConfigBuilder.setProxy(proxyHost);

        // Credentials are registered only for an authorized proxy, and Basic then becomes the
        // preferred proxy auth scheme.
        if(proxyInfo.isAuthorized()) {
            httpClientBuilder = withCredentials(httpClientBuilder);

            requestConfigBuilder.setProxyPreferredAuthSchemes(Arrays.asList("Basic"));
        }

        LOG.info("using proxy:'{}'", proxyInfo);
        return httpClientBuilder;
    }

    protected HttpClientBuilder withCredentials(HttpClientBuilder httpClientBuilder) {
        CredentialsProvider credsProvider = createCredentialsProvider();
        // Replaces any default credentials provider already set on the builder.
        httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
        return httpClientBuilder;
    }

    protected CredentialsProvider createCredentialsProvider() {

        BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
        // Credentials are scoped to the proxy host and port, so they are offered only to that
        // endpoint; a null password makes toCharArray throw NullPointerException.
        credsProvider.setCredentials(
                new AuthScope(proxyInfo.getHost(), proxyInfo.getPort()),
                new UsernamePasswordCredentials(proxyInfo.getUser(), proxyInfo.getPassword().toCharArray()));

        // Create AuthCache instance
        AuthCache authCache = new BasicAuthCache();
        // Generate BASIC scheme object and add it to the local auth cache
        BasicScheme basicAuth = new BasicScheme();
        HttpHost proxyHost = new HttpHost(proxyInfo.getProtocol(), proxyInfo.getHost(), proxyInfo.getPort());
        authCache.put(proxyHost, basicAuth);

        // Add AuthCache to the execution context
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credsProvider);
        context.setAuthCache(authCache);
        return credsProvider;
    }

    public HttpClientBuilder initRequestConfiguration(HttpClientBuilder httpClientBuilder) {

        // SSL setup runs first and fixes the connection manager; the proxy step below only changes
        // the credentials provider and the request config.
        httpClientBuilder = configureSSL(httpClientBuilder);

        // The connection request timeout and the response timeout both take the read timeout
        // value; only the connect timeout uses the connection timeout setting.
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                .setContentCompressionEnabled(compressRequest)
                .setConnectTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getConnectionTimeoutMsec()))
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getReadTimeoutMsec()))
                .setResponseTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getReadTimeoutMsec()));

        // Null and empty proxy info both skip the proxy setup.
        if (proxyInfo != null && !proxyInfo.isEmpty()) {
            httpClientBuilder = withProxy(httpClientBuilder, requestConfigBuilder);
        }

        // Built after the proxy step so the proxy host and auth scheme preference are included,
        // then kept for configureRequest.
        this.requestConfiguration = requestConfigBuilder.build();

        httpClientBuilder.setDefaultRequestConfig(this.requestConfiguration);
        return httpClientBuilder;
    }

    /**
     * Configure a client connection pool to ignore certificate (SSL) errors when that is requested,
     * otherwise use the mTLS connection manager
     */
    protected HttpClientBuilder configureSSL(HttpClientBuilder httpClientBuilder) {

        // When ignoring is not requested, or the custom context cannot be created, control falls
        // through to the mTLS manager below.
        if (SSLCertificateHandler.shouldIgnoreCertificateErrors()) {
            LOG.debug("SSL configuration ignores the certificate errors");
            // Setting the socket factory to trust self-signed certificates
            SSLContext sslContext = SSLCertificateHandler.createCustomSSLContext();
            if (sslContext != null) { // if you can't create the context - we don't have what to work with,
                // falling back to the mTLS connection manager
                SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactoryBuilder.create().setSslContext(sslContext)
                        .setHostnameVerifier(NoopHostnameVerifier.INSTANCE).build();
                // This pool is used instead of the mTLS manager, so the mTLS factory is never
                // called in this mode.
                HttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                        .setSSLSocketFactory(sslSocketFactory).build();
                return httpClientBuilder.setConnectionManager(connectionManager);
            }
        }
        // The mTLS connection manager is null when mTLS is disabled or cannot be configured
        return httpClientBuilder.setConnectionManager(MtlsHttpClientConnectionManagerFactory.createClientConnectionManager());
    }
}
