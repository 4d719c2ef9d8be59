/*
 * Wraps the Apache HTTP client for JSON posts, GETs, DELETEs and multipart uploads, each with an
 * optional bearer token and proxy. Every request builds its own client and executes the request.
 * It then copies the status code and the fully read body into an HttpResponse, and closes both the
 * response and the client. Multipart parts collect in a builder kept across calls: add files or
 * streams first, then call postMultipart, which sends them and starts a new builder.
 */
package io.velradex.onpremise.agents.commons.services;

import io.velradex.dependencies.org.apache.http.HttpEntity;
import io.velradex.dependencies.org.apache.http.HttpHost;
import io.velradex.dependencies.org.apache.http.client.methods.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.http.client.methods.HttpDelete;
import io.velradex.dependencies.org.apache.http.client.methods.HttpGet;
import io.velradex.dependencies.org.apache.http.client.methods.HttpPost;
import io.velradex.dependencies.org.apache.http.client.methods.HttpUriRequest;
import io.velradex.dependencies.org.apache.http.entity.ContentType;
import io.velradex.dependencies.org.apache.http.entity.StringEntity;
import io.velradex.dependencies.org.apache.http.entity.mime.MultipartEntityBuilder;
import io.velradex.dependencies.org.apache.http.impl.client.CloseableHttpClient;
import io.velradex.dependencies.org.apache.http.impl.client.HttpClients;
import io.velradex.dependencies.org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;

import io.velradex.dependencies.org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ApacheHttpClient
{
	private static final String APPLICATION_JSON_HEADER = "application/json";
	/**
	 * Holds the parts added since the last completed postMultipart.
	 */
	private MultipartEntityBuilder multipartEntityBuilder = null;
	private final String AUTHORIZATION_HEADER = "Authorization";
	private final String BEARER = "Bearer ";
	
	public ApacheHttpClient() {
		this(MultipartEntityBuilder.create());
	}
	
	public ApacheHttpClient(MultipartEntityBuilder multipartEntityBuilder) {
		this.multipartEntityBuilder = multipartEntityBuilder;
	}
	
	public void addFileToMultipartEntity(String filePath) throws FileNotFoundException {
		addFileToMultipartEntity(filePath, ContentType.APPLICATION_JSON);
	}
	
	/**
	 * Opens the file at once, so a missing path fails here with FileNotFoundException rather than
	 * at send time. Every part is added under the form field name "file", using the file's own
	 * name.
	 */
	public void addFileToMultipartEntity(String filePath, ContentType contentType) throws FileNotFoundException {
		File file = new File(filePath);
		multipartEntityBuilder.addBinaryBody("file", new FileInputStream(file), contentType, file.getName());
	}
	
	public void addInputStreamToMultipartEntity(InputStream inputStream, String name) throws FileNotFoundException {
		addInputStreamToMultipartEntity(inputStream, name, ContentType.APPLICATION_JSON);
	}
	
	/**
	 * MultipartEntityBuilder reads the stream only when postMultipart writes the entity.
	 */
	public void addInputStreamToMultipartEntity(InputStream inputStream, String name, ContentType contentType) throws FileNotFoundException {
		multipartEntityBuilder.addBinaryBody("file", inputStream, contentType, name);		
	}
	
	/**
	 * Serializes obj with JsonSerializer and sends it as the body, with the content type set to
	 * application/json.
	 */
	public HttpResponse postObjectAsJson(String url, String proxy, String token, Object obj) throws IOException {

		HttpPost httpPost = createHttpPost(url);

		String jsonString = JsonSerializer.serialize(obj);

		StringEntity stringEntity = new StringEntity(jsonString);
		stringEntity.setContentType(APPLICATION_JSON_HEADER);
		httpPost.setEntity(stringEntity);

		return doRequest(proxy, token, httpPost);
	}
		
	/**
	 * Sends every part added so far. The builder is replaced only after doRequest returns, so if
	 * the request throws, the parts stay queued for the next call.
	 */
	public HttpResponse postMultipart(String url, String proxy, String token) throws IOException {

		HttpPost httpPost = createHttpPost(url);
		httpPost.setEntity(multipartEntityBuilder.build());

		HttpResponse response = doRequest(proxy, token, httpPost);

		resetMultipartEntity();

		return response;
	}
	
	public HttpResponse getJson(String url, String proxy, String token) throws IOException {

		HttpGet httpGet = new HttpGet(url);

		return doRequest(proxy, token, httpGet);
	}

	/**
	 * The Authorization header is added only for a non-empty token, as "Bearer " followed by the
	 * token. The try-with-resources block closes the response and then the client, after
	 * toHttpResponse has copied what it needs into memory.
	 */
	private HttpResponse doRequest(String proxy, String token,
			HttpUriRequest httpRequest) throws IOException {
		CloseableHttpClient httpClient = createHttpClient(proxy);

		if (!StringUtils.isNullOrEmpty(token)) {
			httpRequest.setHeader(AUTHORIZATION_HEADER, BEARER + token);
		}

		try (CloseableHttpClient client = httpClient;
				CloseableHttpResponse response = client.execute(httpRequest)) {
			return toHttpResponse(response);
		}
	}

	public HttpResponse delete(String url, String proxy, String token) throws IOException {
		HttpDelete httpDelete = createHttpDelete(url);
		return doRequest(proxy, token, httpDelete);
	}

	private HttpResponse toHttpResponse(CloseableHttpResponse response) throws IOException {
		HttpResponse httpResponse = new HttpResponse();
		
		httpResponse.setStatusCode(response.getStatusLine().getStatusCode());
				
		HttpEntity responseHttpEntity = response.getEntity();
		
		if (responseHttpEntity != null) {
			// The body is read into memory so the connection can be released, and the caller
			// reads it from the returned stream. When the response has no entity, the stream is left unset.
			httpResponse.setResponseStream(new ByteArrayInputStream(EntityUtils.toByteArray(responseHttpEntity)));
		}
		
		return httpResponse;
	}

	private HttpDelete createHttpDelete(String url) throws MalformedURLException {
		return new HttpDelete(url);
	}
	
	private HttpPost createHttpPost(String url) throws MalformedURLException {
		 return new HttpPost(url);
	}

	private CloseableHttpClient createHttpClient(String proxy) throws MalformedURLException {

		CloseableHttpClient httpClient;
		
		if (StringUtils.isNullOrEmpty(proxy))
		{
			httpClient = HttpClients.createDefault();
		}
		else {
			proxy = proxy.toLowerCase();
			if (!proxy.startsWith("http://") && !proxy.startsWith("https://"))
			{
				proxy = "http://" + proxy;
			}
			
			URL proxyUrl = new URL(proxy);
			
			proxy = proxyUrl.toString();
			if (proxyUrl.getPort() == -1)
			{
				// if there is no port in the URL - use port 80
				proxy += ":80";
			}
				
			DefaultProxyRoutePlanner proxyRoutePlanner = createProxyRoutePlanner(proxy);
			
			httpClient = HttpClients.custom().setRoutePlanner(proxyRoutePlanner).build();
		}
		
		return httpClient;
	}
	
	/**
	 * Parses the normalized string again so that the host, port and scheme reach HttpHost
	 * separately; every request from the resulting client is routed through this proxy.
	 */
	private DefaultProxyRoutePlanner createProxyRoutePlanner(String proxy) throws MalformedURLException {
		URL proxyUrl = new URL(proxy);
		HttpHost proxyHost = new HttpHost(proxyUrl.getHost(), proxyUrl.getPort(), proxyUrl.getProtocol());
		
		DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxyHost);
		
		return routePlanner;
	}
		
	/**
	 * Called by postMultipart so that parts already sent are not sent again.
	 */
	private void resetMultipartEntity() {
		multipartEntityBuilder = MultipartEntityBuilder.create();
	}
}
