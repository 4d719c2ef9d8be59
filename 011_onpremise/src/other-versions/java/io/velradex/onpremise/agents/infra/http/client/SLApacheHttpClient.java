package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.apache.http.HttpEntity;
import io.velradex.dependencies.org.apache.http.HttpHost;
import io.velradex.dependencies.org.apache.http.auth.AuthScope;
import io.velradex.dependencies.org.apache.http.auth.UsernamePasswordCredentials;
import io.velradex.dependencies.org.apache.http.client.AuthCache;
import io.velradex.dependencies.org.apache.http.client.ClientProtocolException;
import io.velradex.dependencies.org.apache.http.client.CredentialsProvider;
import io.velradex.dependencies.org.apache.http.client.config.RequestConfig;
import io.velradex.dependencies.org.apache.http.client.methods.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.http.client.methods.HttpDelete;
import io.velradex.dependencies.org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import io.velradex.dependencies.org.apache.http.client.methods.HttpGet;
import io.velradex.dependencies.org.apache.http.client.methods.HttpPost;
import io.velradex.dependencies.org.apache.http.client.methods.HttpPut;
import io.velradex.dependencies.org.apache.http.client.methods.HttpRequestBase;
import io.velradex.dependencies.org.apache.http.client.protocol.HttpClientContext;
import io.velradex.dependencies.org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import io.velradex.dependencies.org.apache.http.entity.ContentType;
import io.velradex.dependencies.org.apache.http.entity.StringEntity;
import io.velradex.dependencies.org.apache.http.impl.auth.BasicScheme;
import io.velradex.dependencies.org.apache.http.impl.client.BasicAuthCache;
import io.velradex.dependencies.org.apache.http.impl.client.BasicCredentialsProvider;
import io.velradex.dependencies.org.apache.http.impl.client.CloseableHttpClient;
import io.velradex.dependencies.org.apache.http.impl.client.HttpClientBuilder;
import io.velradex.dependencies.org.apache.http.impl.client.HttpClients;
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
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * HTTP Client based on Apache Http Client Library
 * It can be initialized once, and then can be used for multiple requests, sharing many common settings.
 */
public class SLApacheHttpClient extends SLHttpClient {
	
	private static Logger LOG = LogFactory.getLogger(SLApacheHttpClient.class);
	
    private static final boolean UNAUTHORIZED = false;
    private static final boolean AUTHORIZED = true;

    private static final String HTTP_PROTOCOLS = "https.protocols";

    private static final String HTTP_CIPHER_SUITES = "https.cipherSuites";

    private CloseableHttpClient httpClient;

    private SecurityProvidersOrganizer securityProvidersOrganizer = new SecurityProvidersOrganizer();

    private RequestConfigurator requestConfigurator;

    public SLApacheHttpClient(String token, ProxyInfo proxyInfo) {
    	super(token, proxyInfo);
        this.requestConfigurator = new RequestConfigurator(token, isCompressRequests(), proxyInfo);
        initHttpClient();
    }

    @Override
    public void initConnection(SLHttpRequest.RequestContentType contentType) {
    	// do nothing 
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

    private <T> String fillHttpRequestBody(SLHttpRequest<T> request, HttpEntityEnclosingRequestBase httpRequest) {
        String body = JsonObjectMapper.toJson(request.getRequestData());
        StringEntity stringEntity = new StringEntity(body, resolveContentType(request));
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
    public <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request) {
        HttpGet httpGet = new HttpGet(request.getUrl());
        return sendHttpRequest(request, httpGet, null);
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request) {
        if(request.getRequestData() == null) {
            HttpDelete httpDelete = new HttpDelete(request.getUrl());
            return sendHttpRequest(request, httpDelete, null);
        }
        HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(request.getUrl());
        String body = fillHttpRequestBody(request, httpDelete);
        return sendHttpRequest(request, httpDelete, body);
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
		        } catch (Throwable e) {
		            if(!resent && BouncyCastleProviderHelper.isBouncyCastleProviderException(e)) {
		                securityProvidersOrganizer.moveSunECProviderOnTop();
		                resent = true;
		                readFile(fromUrl, proxyInfo);
		                return;
		            }
		            throw e;
		        } finally {
		            securityProvidersOrganizer.restoreOriginalOrder();
		        }				
			}

			@Override
			public int getStatusCode() {
				if (response == null || response.getStatusLine() == null) {
					return -1;
				}
				
				return response.getStatusLine().getStatusCode();
			}

			@Override
			public InputStream getInputSTream() throws Throwable {
				if (response == null || response.getEntity() == null) {
					return null;
				}
				
				return response.getEntity().getContent();
			}
    	};
    	
    	String token = null;
    	return FileDownloadExecutor.execute(fromUrl, toFileName, token, reader);
    }

    @Override
    public boolean isFatalError(Throwable e) {
        return super.isFatalError(e) || e instanceof ClientProtocolException;
    }

    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> slRequest, HttpRequestBase httpRequest, String nullableBody) {
        return sendHttpRequest(slRequest, httpRequest, AUTHORIZED, nullableBody, false);
    }

    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> slRequest, HttpRequestBase httpRequest, boolean authorized, String nullableBody, boolean resent) {
        logRequestStart(slRequest.getServiceTag(), httpRequest.getMethod(), httpRequest.getURI().toString(), nullableBody);

        SLHttpResult<T> slResult = new SLHttpResult<>();
        CloseableHttpResponse response = null;
        try {
            this.requestConfigurator.configureRequest(httpRequest, authorized);
            response = httpClient.execute(httpRequest);
            fillResult(response, slResult, slRequest.getResponseClass());
        } catch (HttpExceptions.SLHttp404NotFoundException e) {
            slResult.setStatusCode(404);
            throw e;
        } catch (Throwable e) {
            if(!resent && BouncyCastleProviderHelper.isBouncyCastleProviderException(e)) {
                securityProvidersOrganizer.moveSunECProviderOnTop();
                return sendHttpRequest(slRequest, httpRequest, authorized, nullableBody, true);
            }
            return handleErrorResponse(httpRequest, slResult, e);
        } finally {
	    	logRequestEnd(slRequest.getServiceTag(), httpRequest.getMethod(), httpRequest.getURI().toString(), slResult, slRequest.isIgnoreError404());
            closeResponse(response);
            securityProvidersOrganizer.restoreOriginalOrder();
        }

        return slResult;
    }

    protected <T> SLHttpResult<T> fillResult(CloseableHttpResponse response, SLHttpResult<T> slResult, Class<T> responseClass) throws Exception {
        slResult.setStatusCode(response.getStatusLine().getStatusCode());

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
        httpClientBuilder = requestConfigurator.initRequestConfiguration(httpClientBuilder);
        httpClient = httpClientBuilder.build();
    }

    protected void closeResponse(CloseableHttpResponse response) {
    	try {
	        if (response != null) {
	            response.close();
	        }
    	} catch (Exception e) {
    		// Ignore
    	}
    }

    protected void closeClient() {
    	try {
    		if (httpClient != null) {
    			httpClient.close();
    		}
    	} catch (Exception e) {
    		// Ignore.
    	} finally {
    		httpClient = null;
    	}
    }

    protected <T> SLHttpResult<T> handleErrorResponse(HttpRequestBase httpRequest, SLHttpResult<T> slResult, Throwable e) {
        String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", httpRequest.getMethod(), httpRequest.getURI(), e.getMessage());
        if(!(e instanceof HttpExceptions.SLHttpException)) {
            LOG.error(msg, e);
        }

        throw new HttpExceptions.SLHttpException(msg, slResult);
    }

    private static String[] split(String listOfValues) {
        if (StringUtils.isNullOrEmpty(listOfValues)) {
            return null;
        }
        return listOfValues.split(" *, *");
    }

    @Override
    public String toString() {
        return String.format("%s [%s]", getClass().getSimpleName(), super.toString());
    }

	static final class BouncyCastleProviderHelper {
	    public static final String BOUNCY_CASTLE_ERROR_MSG = "parameter object not a ECParameterSpec";
	
	    static boolean isBouncyCastleProviderException(Throwable e) {
	        if( isKnown(e) ) {
	            return true;
	        }
	
	        Throwable cause = e.getCause();
	        if(cause != null) {
	            return isBouncyCastleProviderException(cause);
	        }
	
	        return false;
	    }
	
	    static boolean isKnown(Throwable exception) {
	        return BOUNCY_CASTLE_ERROR_MSG.equals(exception.getMessage()) && exception instanceof InvalidAlgorithmParameterException;
	    }

		@Generated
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

        protected void configureRequest(HttpRequestBase httpRequest, boolean authorized) throws Exception {
            if(authorized) {
                httpRequest.setHeader("Authorization", "Bearer " + token);
            }
            httpRequest.setConfig(requestConfiguration);
        }

        protected HttpClientBuilder withProxy(HttpClientBuilder httpClientBuilder, RequestConfig.Builder requestConfigBuilder) {
            URL proxyUrl = proxyInfo.getUrl();
            HttpHost proxyHost = new HttpHost(proxyUrl.getHost(), proxyUrl.getPort(), proxyUrl.getProtocol());
            requestConfigBuilder.setProxy(proxyHost);
            if (proxyInfo.isAuthorized()) {
                httpClientBuilder = withCredentials(httpClientBuilder);
                requestConfigBuilder.setProxyPreferredAuthSchemes(Arrays.asList(new String[]{"Basic"}));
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
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(
                    new AuthScope(proxyInfo.getHost(), proxyInfo.getPort()),
                    new UsernamePasswordCredentials(proxyInfo.getUser(), proxyInfo.getPassword()));

            AuthCache authCache = new BasicAuthCache();
            BasicScheme basicAuth = new BasicScheme();
            HttpHost proxyHost = new HttpHost(proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getProtocol());
            authCache.put(proxyHost, basicAuth);
            HttpClientContext context = HttpClientContext.create();
            context.setCredentialsProvider(credsProvider);
            context.setAuthCache(authCache);
            return credsProvider;
        }


        protected HttpClientBuilder configureSSL(HttpClientBuilder customBuilder) {

            SSLContext sslContext = SSLCertificateHandler.createCustomSSLContext();

            customBuilder.setSSLContext(sslContext);
            if (sslContext != null && SSLCertificateHandler.shouldIgnoreCertificateErrors()) {

                HostnameVerifier allHostsTrusted = SSLCertificateHandler.getAnyHostTrustedVerifier();

                SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                        sslContext,
                        split(System.getProperty(HTTP_PROTOCOLS)),
                        split(System.getProperty(HTTP_CIPHER_SUITES)),
                        allHostsTrusted);

                return customBuilder.setSSLHostnameVerifier(allHostsTrusted).setSSLSocketFactory(sslsf);
            }
            return customBuilder;
        }

        protected HttpClientBuilder initRequestConfiguration(HttpClientBuilder httpClientBuilder) {
            configureSSL(httpClientBuilder);

            RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                    .setContentCompressionEnabled(compressRequest)
                    .setConnectTimeout(SLHttpConfiguration.getConnectionTimeoutMsec())
                    .setConnectionRequestTimeout(SLHttpConfiguration.getReadTimeoutMsec())
                    .setSocketTimeout(SLHttpConfiguration.getReadTimeoutMsec());

            if (proxyInfo != null && !proxyInfo.isEmpty()) {
                httpClientBuilder = withProxy(httpClientBuilder, requestConfigBuilder);
            }
            this.requestConfiguration = requestConfigBuilder.build();
            httpClientBuilder.setDefaultRequestConfig(this.requestConfiguration);
            return httpClientBuilder;
        }
    }

    static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        public HttpDeleteWithBody() {}

        public HttpDeleteWithBody(final URI uri) {
            this();
            setURI(uri);
        }

        public HttpDeleteWithBody(final String uri) {
            this();
            setURI(URI.create(uri));
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }
    }

	@Generated
    public CloseableHttpClient getHttpClient() {
        return this.httpClient;
    }

	@Generated
    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
