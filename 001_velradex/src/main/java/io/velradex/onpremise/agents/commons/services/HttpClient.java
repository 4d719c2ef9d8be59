/*
 * Sends requests through HttpURLConnection with client-wide defaults: 10 s to connect, 120 s to
 * read and a UTF-8 body charset, each of which a request can override. Call init before
 * sendRequest, since sendRequest logs through log straight away and only init sets it. The logger
 * comes from logFactory when one is set, otherwise it is NullLogger.INSTANCE. The response stream
 * is handed back unread for the caller to consume.
 */
package io.velradex.onpremise.agents.commons.services;

import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.NullLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HttpClient {
	private final int SECOND = 1000;
	private ILogFactory logFactory;
	private ILogger log;

	private int readTimeoutInMS;
	private int connectTimeoutInMS;
	private String charset;

	public HttpClient() {
		this.connectTimeoutInMS = 10 * SECOND;
		this.readTimeoutInMS = 120 * SECOND;
		this.charset = "utf-8";
	}

	/**
	 * Sets log only while it is still null, so setLogFactory must come before the first init to
	 * take effect.
	 */
	public void init() {
		if (log == null) {
			log = getLogger();
		}
	}

	public io.velradex.onpremise.agents.commons.services.HttpResponse sendRequest(
			HttpRequest request) {
		log.info("sendRequest was called. Remote url:'" + request.getUrl()
				+ "'. Use Proxy: " + request.isUseProxy());
		
		HttpRequestMethods requestMethod = request.getRequestMethod();

		HttpURLConnection connection = null;
		
		// A HEAD request turns off the JVM-wide redirect flag in setupConnectionObject; saving the
		// flag here lets the finally block restore it for later connections.
		boolean originalFollowRedirects = HttpURLConnection.getFollowRedirects();
		
		try {
			URL targetUrl = new URL(request.getUrl());
			connection = createHttpConnection(targetUrl, request.isUseProxy());
			
			synchronized(connection) {
				setupConnectionObject(request, requestMethod, connection);
				
				if (requestMethod == HttpRequestMethods.POST) {
					writeRequestBodyToOutputStream(request, connection);
				}
				
				io.velradex.onpremise.agents.commons.services.HttpResponse httpResponse 
						= new io.velradex.onpremise.agents.commons.services.HttpResponse();
	
				httpResponse.setStatusCode(connection.getResponseCode());
	
				// A 404 gets its own exception, which the first catch rethrows unwrapped so
				// callers can tell a missing URL from other failures.
				if (httpResponse.getStatusCode() == 404) {
					throw new Http404NotFoundException("Remote url:'" + request.getUrl() + "' returned a 404 status code (url not found).");
				}
	
				// For status 400 and above the body comes from the error stream, because
				// HttpURLConnection.getInputStream throws for those codes.
				if (httpResponse.getStatusCode() >= 400) {
					httpResponse.setResponseStream(connection.getErrorStream());
				} else {
					httpResponse.setResponseStream(connection.getInputStream());
				}
	
				return httpResponse;	
			}
		}
		catch(Http404NotFoundException e) {
			throw e;
		}
		catch (Exception e) {
			
			// Any other failure, such as a bad URL, a connection error or a timeout, is logged and
			// rethrown as a RuntimeException naming the method and the URL.
			String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", requestMethod, request.getUrl(), e);
			
			log.error(msg, e);
			throw new RuntimeException(msg, e);
			
		} finally {
			HttpURLConnection.setFollowRedirects(originalFollowRedirects); 
		}		
	}
	
	/**
	 * With useProxy the connection follows the JVM's default proxy settings; otherwise
	 * Proxy.NO_PROXY forces a direct connection.
	 */
	private HttpURLConnection createHttpConnection(URL targetUrl, boolean useProxy) throws IOException {
		
		if (useProxy) {
			return (HttpURLConnection) targetUrl.openConnection();
		}
		else {
			
			return (HttpURLConnection) targetUrl.openConnection(Proxy.NO_PROXY);
		}
	}

	public int getReadTimeoutInMS() {
		return readTimeoutInMS;
	}

	public void setReadTimeoutInMS(int readTimeoutInMS) {
		this.readTimeoutInMS = readTimeoutInMS;
	}

	public int getConnectTimeoutInMS() {
		return connectTimeoutInMS;
	}

	public void setConnectTimeoutInMS(int connectTimeoutInMS) {
		this.connectTimeoutInMS = connectTimeoutInMS;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public ILogFactory getLogFactory() {
		return logFactory;
	}

	public void setLogFactory(ILogFactory logFactory) {
		this.logFactory = logFactory;
	}
	
	private void setupConnectionObject(HttpRequest request, HttpRequestMethods requestMethod, HttpURLConnection connection)
			throws ProtocolException 
	{
		connection.setRequestMethod(requestMethod.toString());

		// Set post headers
		if (requestMethod == HttpRequestMethods.POST) {
			connection.setDoOutput(true);
		}
		// Set head headers
		else if (requestMethod == HttpRequestMethods.HEAD) {
			// setFollowRedirects is static and affects connections opened afterwards anywhere in
			// the JVM, which is why sendRequest restores it; the instance call covers this
			// connection.
			HttpURLConnection.setFollowRedirects(false);
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("HEAD");
		}
        
        // A null per-request timeout falls back to the client default, for example 10000 ms for
        // connect. A negative value skips the setter and leaves the connection's own default in
        // place.
        int connectTimeout = request.getConnectTimeout() != null ? request.getConnectTimeout() : connectTimeoutInMS;
		if (connectTimeout >= 0) {
			connection.setConnectTimeout(connectTimeout);
        }
        
        int readTimeout = request.getReadTimeout() != null ? request.getReadTimeout() : readTimeoutInMS;
		if (readTimeout >= 0) {
			connection.setReadTimeout(readTimeout);
        }

		if (request.getHttpHeaders() != null) {
			for (Map.Entry<String, String> httpHeader : request.getHttpHeaders()
					.entrySet()) {
				connection.setRequestProperty(httpHeader.getKey(),
						httpHeader.getValue());
			}
		}

		// getDoOutput is true only for POST here, so the gzip header is sent only when a body is
		// written.
		if (request.getCompressRequestBody() && connection.getDoOutput()) {
			connection.setRequestProperty("Content-Encoding", "gzip");
		}
		
		// This is set after the custom headers, so a token replaces any Authorization header given
		// in the map. Any non-null token adds the header, even an empty one.
		if (request.getToken() != null) {
			connection.setRequestProperty("Authorization", "Bearer " + request.getToken());
		}
	}

	/**
	 * A null body is sent as an empty one, encoded in the request's charset or else the client's.
	 * With compression on, the whole body is gzipped in memory before it is written. The output
	 * stream is closed in finally even when writing fails.
	 */
	private void writeRequestBodyToOutputStream(HttpRequest request, HttpURLConnection connection)
			throws IOException, UnsupportedEncodingException 
	{
		DataOutputStream dataOutputSteam = null;

		try {
			dataOutputSteam = new DataOutputStream(connection.getOutputStream());
			String requestBody = request.getRequestBody() != null ? request.getRequestBody() : "";
			
			String bodyCharset = request.getCharset() != null ? request.getCharset() : this.charset;
			byte[] requestBodyAsBytes = requestBody.getBytes(bodyCharset);
			
			if (request.getCompressRequestBody()) {
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try (GZIPOutputStream gzos = new GZIPOutputStream(baos)) {
					gzos.write(requestBodyAsBytes);
				} // gzos (and hence baos) will be finished and closed
				requestBodyAsBytes = baos.toByteArray();
			}
			
			dataOutputSteam.write(requestBodyAsBytes);
			
		} finally {
			if (dataOutputSteam != null) {
				dataOutputSteam.close();
			}
		}
	}

	/**
	 * The logger is requested under the name "HttpClient".
	 */
	private ILogger getLogger() {
		ILogger log;
		
		if (logFactory != null)
		{
			log = logFactory.getLogger("HttpClient");
		}
		else {
			log = NullLogger.INSTANCE;
		}
		
		return log;
	}
}
