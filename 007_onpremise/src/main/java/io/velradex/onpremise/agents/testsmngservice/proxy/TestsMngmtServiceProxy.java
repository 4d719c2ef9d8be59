package io.velradex.onpremise.agents.testsmngservice.proxy;

/**
 * Fetches excluded tests for a request.
 */
public interface TestsMngmtServiceProxy {

  GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request);
}
