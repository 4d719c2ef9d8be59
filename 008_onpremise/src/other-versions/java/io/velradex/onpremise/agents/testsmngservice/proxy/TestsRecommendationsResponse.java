/*
 * Holds the excluded-tests response body: a recommendation status, the list of excluded tests and
 * whether test selection is enabled. Each excluded test is a BaseTestInfo holding an id, a name
 * and a test framework.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class TestsRecommendationsResponse {

    public enum RecommendationSetStatus{notReady, noHistory, ready, error}

    @Data
    @NoArgsConstructor
    public static class BaseTestInfo{
        /**
         * Maps the JSON field universalTestId onto test_id.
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

            return String.format("(test_id=%s, name=%s, testFramework=%s )", this.test_id,this.name,this.testFramework);
        }
    }

    /**
     * When the JSON omits these fields, the status stays notReady and selection stays false, since
     * deserialization does not overwrite these initial values.
     */
    private RecommendationSetStatus recommendationSetStatus = RecommendationSetStatus.notReady;
    private List<BaseTestInfo> excludedTests;
    private boolean testSelectionEnabled = false;

    /**
     * Returns 0 instead of failing when the list is absent.
     */
    public int getExcludedTestsSize(){
        if (excludedTests != null){
            return excludedTests.size();
        }
        return 0;
    }
}
