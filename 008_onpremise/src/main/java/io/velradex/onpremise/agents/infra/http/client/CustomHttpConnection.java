package io.velradex.onpremise.agents.infra.http.client;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;
import io.velradex.onpremise.agents.infra.http.client.FileDownloadExecutor.FileReader;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.http.commons.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * Sends simple http requests (POST, GET, HEAD) with simple responses over HttpURLConnection.
 * @see SLApacheHttpClient - this class should be used when an authorized proxy is required
 *
 */
public class CustomHttpConnection {

	private static Logger LOG = LogFactory.getLogger(CustomHttpConnection.class);
	
	private String charset = "utf-8";
	
	
	public <T> SLHttpResult<T> sendRequest(SLHttpCustomRequest request, ProxyInfo proxyInfo, SLHttpResult<T> slResult) {
				
		HttpRequestMethod requestMethod = request.getRequestMethod();
		
		HttpURLConnection connection = null;
		
		try {
			
			URL targetUrl = new URL(request.getUrl());
			
			connection = createHttpConnection(targetUrl, proxyInfo);
			
			synchronized (connection) {
				
				setupConnectionObject(request, requestMethod, connection);
				
				if (requestMethod == HttpRequestMethod.POST) {
					HttpRequestResponseMapper.putRequestBodyToStream(request, connection.getOutputStream());				
				}
					
				slResult.setStatusCode(connection.getResponseCode());
			
				if (slResult.getStatusCode() == 404) {
					throw new SLHttp404NotFoundException(slResult);
				}
				
				if (slResult.getStatusCode() >= 400) {
					HttpRequestResponseMapper.setResponseBody(slResult, connection.getErrorStream());
				} else {
					HttpRequestResponseMapper.setResponseBody(slResult, connection.getInputStream());	
				}
			}
			
		} catch(SLHttp404NotFoundException e) {
			throw e;
		} catch (Throwable e) {
			String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", requestMethod, request.getUrl(), e);
			LOG.error(msg, e);
			throw new SLHttpException(msg, slResult);
		}
		
		return slResult;
	}

	
	public SLHttpResultVoid downloadFile(String fromUrl, String toFileName, ProxyInfo proxyInfo) {
		
		FileReader reader = new FileReader() {
			
			private HttpURLConnection connection = null;
			
			@Override
			public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {
				URL targetUrl = new URL(fromUrl);
				
				connection = createHttpConnection(targetUrl, proxyInfo);
			}
			

			@Override
			public int getStatusCode() throws Throwable {
				if (connection != null) {
					return connection.getResponseCode();
				}
				
				return -1;
			}


			@Override
			public InputStream getInputSTream() throws Throwable {
				if (connection != null) {
					return connection.getInputStream();	
				}
				
				return null;
			}


			@Override
			public Logger getLogger() {
				return LOG;
			}
			
		};
		
		return FileDownloadExecutor.execute(fromUrl, toFileName, proxyInfo, reader);
	}
	
	

	protected HttpURLConnection createHttpConnection(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
		HttpURLConnection connection = null;

		if (proxyInfo != null && !proxyInfo.isEmpty()) {
			connection = createHttpConnectionViaProxy(targetUrl, proxyInfo);
			LOG.info("http connection for url:'{}' via proxy:'{}'", connection.getURL(), proxyInfo);
		} else {
			connection = (HttpURLConnection)targetUrl.openConnection(Proxy.NO_PROXY);
		}
		
		return connection;
	}


	protected HttpURLConnection createHttpConnectionViaProxy(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort()));
		
		if (proxyInfo.isAuthorized()) {
			throw new RuntimeException(String.format("Authorized proxy is not supported by class '%s', class '%s' should be used instead", this.getClass().getName(), SLApacheHttpClient.class.getName()));
		}
	
		return (HttpURLConnection)targetUrl.openConnection(proxy);
	}
	

	private void setupConnectionObject(SLHttpCustomRequest request, HttpRequestMethod requestMethod, HttpURLConnection connection) throws ProtocolException {
		connection.setRequestMethod(requestMethod.toString());
		
		if (requestMethod == HttpRequestMethod.POST) {
			connection.setDoOutput(true);
		} else if (requestMethod == HttpRequestMethod.HEAD) {
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("HEAD");
		}
		
		connection.setConnectTimeout(SLHttpConfiguration.getConnectionTimeoutMsec());
		connection.setReadTimeout(SLHttpConfiguration.getReadTimeoutMsec());
		
		if (request.getHttpHeaders() != null) {
			for (Map.Entry<String, String> httpHeader : request.getHttpHeaders().entrySet()) {
				connection.setRequestProperty(httpHeader.getKey(), httpHeader.getValue());
			}
		}
		
		if (request.isCompressRequestBody() && connection.getDoOutput()) {
			connection.setRequestProperty("Content-Encoding", "gzip");
		}
		
		if (request.getToken() != null) {
			connection.setRequestProperty("Authorization", "Bearer " + request.getToken());
		}
	}

	
	@Override
	public String toString() {
		return String.format("(charset=%s)", charset);
	}
	
	@Generated
	public String getCharset() {
		return charset;
	}
	
	@Generated
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
}
