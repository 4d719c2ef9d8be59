package io.velradex.onpremise.agents.testlistener.instrument.matchers;

/**
 * InternalHttpClient and MinimalHttpClient (Apache HttpClient 4.3 and later) send through the same
 * doExecute as AbstractHttpClient.
 */
public class ApacheCloseableHttpClientMatcher extends ApacheAbstractHttpClientMatcher
{
}
