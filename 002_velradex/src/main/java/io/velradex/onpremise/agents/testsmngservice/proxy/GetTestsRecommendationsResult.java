package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * This class contains the result of a get tests-recommendations request.
 * It contains the TestsRecommendationsResponse data.
 * A failed request is reflected in the statusCode or statusMessage.
 */
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class GetTestsRecommendationsResult extends SLHttpResult<TestsRecommendationsResponse> {

    /**
     * Sets only the status code, leaving the response object and status message unset, so callers
     * must check both for null.
     */
    public GetTestsRecommendationsResult(int statusCode) {
        setStatusCode(statusCode);
    }

    public GetTestsRecommendationsResult(int statusCode, TestsRecommendationsResponse responseData) {
        this(statusCode);
        setResponseObject(responseData);
    }

    /**
     * Used for failures: the status message carries the error text and no response object is set.
     */
    public GetTestsRecommendationsResult(int statusCode, String errorMessage) {
        this(statusCode);
        setStatusMessage(errorMessage);
    }

    /**
     * False when there is no response object, as after a failed request.
     */
    public boolean isTestSelectionEnabled() {
        return getResponseObject() != null && getResponseObject().isTestSelectionEnabled();
    }

    /**
     * Null when there is no response object, as after a failed request.
     */
    public TestsRecommendationsResponse.RecommendationSetStatus getRecommendationStatus() {
        return getResponseObject() == null ? null : getResponseObject().getRecommendationSetStatus();
    }
}
