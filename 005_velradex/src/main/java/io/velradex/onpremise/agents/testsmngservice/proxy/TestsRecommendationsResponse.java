/*
 * Holds a test recommendation result: a status that starts as notReady, an optional list of
 * excluded tests, and a flag for whether test selection is on (false by default). Lombok generates
 * the accessors, and each excluded test carries an id, a name and a framework.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class TestsRecommendationsResponse {
    private RecommendationSetStatus recommendationSetStatus = RecommendationSetStatus.notReady;

    private List<BaseTestInfo> excludedTests;
    private boolean testSelectionEnabled = false;

    /**
     * Returns 0 when the list was never set, so callers can count excluded tests without a null
     * check.
     */
    public int getExcludedTestsSize(){
        if (excludedTests != null) return excludedTests.size();
        return 0;
    }

    public enum RecommendationSetStatus{
        notReady,
        noHistory,
        ready,
        error,
        wontBeReady
    }


    @Data
    @NoArgsConstructor
    public static class BaseTestInfo{
        /**
         * Jackson reads and writes this field under the JSON key universalTestId, not test_id.
         */
        @JsonProperty("universalTestId")
        private String test_id;
        private String name;
        private String testFramework;

        public BaseTestInfo(String test_id, String name, String testFramework) {
            this.test_id = test_id;
            this.name = name;
            this.testFramework = testFramework;
        }

        @Override
        public String toString() {
            return String.format("(test_id=%s, name=%s, testFramework=%s )", test_id, name, testFramework);
        }
    }
}
