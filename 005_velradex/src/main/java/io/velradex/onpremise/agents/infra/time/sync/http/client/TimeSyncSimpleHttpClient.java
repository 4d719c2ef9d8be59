/*
 * Standalone GET client for the clock-sync endpoint. sendGetTimeSyncRequest adds the time
 * parameter to baseUrl, applies the timeouts, fetches the reply through retrieveHttpGetResponse,
 * and parses the body into a TimeSyncResponse with Jackson. Each call builds and closes a new HTTP
 * client. When proxyInfo is set, that client routes through an authenticating proxy. The response
 * body is buffered in memory so it stays readable after the client closes, and failures print a
 * stack trace and return null.
 */
package io.velradex.onpremise.agents.infra.time.sync.http.client;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthScope;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.HttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpGet;
import io.velradex.dependencies.org.apache.hc.client5.http.config.RequestConfig;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClients;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import io.velradex.dependencies.org.apache.hc.client5.http.protocol.HttpClientContext;
import io.velradex.dependencies.org.apache.hc.core5.http.ClassicHttpResponse;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpHost;
import io.velradex.dependencies.org.apache.hc.core5.http.NameValuePair;
import io.velradex.dependencies.org.apache.hc.core5.http.ParseException;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.BufferedHttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.EntityUtils;
import io.velradex.dependencies.org.apache.hc.core5.http.message.BasicNameValuePair;
import io.velradex.dependencies.org.apache.hc.core5.net.URIBuilder;
import io.velradex.dependencies.org.apache.hc.core5.util.Timeout;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class TimeSyncSimpleHttpClient {

	@Getter @Setter private String baseUrl;
	@Getter @Setter private ProxyInfo proxyInfo;
	/**
	 * Applied as both the connection-request timeout and the connect timeout in
	 * sendGetTimeSyncRequest.
	 */
	@Getter @Setter private long connectionTimeoutMs;

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	private static final Logger LOG = LogFactory.getLogger(TimeSyncSimpleHttpClient.class);
	
	public TimeSyncSimpleHttpClient(String baseUrl, ProxyInfo proxyInfo, long connectionTimeoutMs) {
		this.baseUrl = baseUrl;
		this.proxyInfo = proxyInfo;
		this.connectionTimeoutMs = connectionTimeoutMs;

		LOG.debug("Created {}",getClass().getSimpleName());
	}

	/**
	 * The returned response already has a buffered entity, because try-with-resources closes the
	 * client before the caller reads the body.
	 */
	private ClassicHttpResponse retrieveHttpGetResponse(HttpGet get) throws IOException
	{
		if(proxyInfo != null) {
			/* Proxy is defined:
			 	** Setting Route planner
			 	** Setting Auth cache
			 	** Setting Credential provider
			  */
			HttpHost proxy = new HttpHost(proxyInfo.getHost(), proxyInfo.getPort());
			DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
			AuthCache authCache = new BasicAuthCache();
			final BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
			// The credentials are scoped to the proxy's host and port. getPassword must not return
			// null, because toCharArray is called on it.
			credsProvider.setCredentials(new AuthScope(proxyInfo.getHost(),proxyInfo.getPort()), new UsernamePasswordCredentials(proxyInfo.getUser(), proxyInfo.getPassword().toCharArray()));
			// This per-request context carries the credentials and an empty auth cache for this
			// single execution.
			final HttpClientContext context  = HttpClientContext.create();
			context.setCredentialsProvider(credsProvider);
			context.setAuthCache(authCache);

			try (final CloseableHttpClient httpClient = HttpClients.custom()
					.setDefaultCredentialsProvider(credsProvider)
					.setRoutePlanner(routePlanner)
					.build()) {

				// Buffering has to happen inside the try block, since an unbuffered body stream
				// could not be read once the client is closed.
				return bufferResponse((ClassicHttpResponse) httpClient.execute(get, context));  // retrieving the response of the get request
			}
		} else {
			// Without a proxy, the default client is used with no credentials.
			try (final CloseableHttpClient httpClient = HttpClients.createDefault()) {
				return bufferResponse((ClassicHttpResponse) httpClient.execute(get));
			}
		}
	}

	/**
	 * BufferedHttpEntity copies a non-repeatable body into memory. A response with a null entity
	 * is returned untouched.
	 */
	private static ClassicHttpResponse bufferResponse(ClassicHttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}
	public TimeSyncResponse sendGetTimeSyncRequest(long currentTime) throws URISyntaxException {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("time", "" + currentTime));

		final HttpGet get = new HttpGet(baseUrl);
		get.setUri(new URIBuilder(get.getUri()).addParameters(nameValuePairs).build());

		/* Creating Timeout  */
		final Timeout timeoutMs = Timeout.ofMilliseconds(connectionTimeoutMs);
		final RequestConfig requestConfig = RequestConfig.custom()
				.setConnectionRequestTimeout(timeoutMs)
				.setConnectTimeout(timeoutMs)
				.build();

		get.setConfig(requestConfig);

		try {
			ClassicHttpResponse response = retrieveHttpGetResponse(get);

			int httpCode = response.getCode();
			// The status code is only logged, so parsing continues whatever its value.
			LOG.debug("" + httpCode);

			HttpEntity entity = response.getEntity();
			final String responseString = EntityUtils.toString(entity, "UTF-8");
			LOG.debug(responseString);

			// A new ObjectMapper is created on each call.
			ObjectMapper mapper = new ObjectMapper();
			try {

				// With Jackson's default settings, unknown keys or a body that is not JSON raise
				// JsonProcessingException, which leads to the null return.
				TimeSyncResponse timeSyncResponse = mapper.readValue(responseString, TimeSyncResponse.class);
				return timeSyncResponse;
			} catch (JsonProcessingException je ) {
				je.printStackTrace();
			}
		}
		catch (ParseException | IOException prioe) {
			// Parse failures from EntityUtils and I/O failures from the connection both end here,
			// and the method then returns null.
			prioe.printStackTrace();
		}
		return null;
	}

}
