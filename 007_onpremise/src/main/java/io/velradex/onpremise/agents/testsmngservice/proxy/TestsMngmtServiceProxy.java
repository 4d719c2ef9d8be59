package io.velradex.onpremise.agents.testsmngservice.proxy;

/**
 * Fetches excluded tests for a request using either the v2 or the v3 API route.
 */
public interface TestsMngmtServiceProxy {

  GetTestsRecommendationsResult getExcludedTestsV2(GetExcludedTestsRequest request);
  GetTestsRecommendationsResult getExcludedTestsV3(GetExcludedTestsRequest request);
}
