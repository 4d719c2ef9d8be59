/*
 * Holds the tests-recommendations reply as read from JSON: the recommendation kind (JSON key
 * recommendationType), the tests to exclude, and the recommended tests with their reasons.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * This class represents the result of a tests-recommendations request.
 */
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class TestsRecommendationsResponse {

    /**
     * Constants are written in lower camel case so that they match the JSON string values, which
     * Jackson maps by constant name by default.
     */
    public enum Recommendation {
        runAll,
        excludeAll,
        excludeSelected
    }

    public enum RecommendationReason {
        pinned,
        impacted,
        failed
    }

    @Getter
    @Setter
    @JsonProperty("recommendationType")
    private Recommendation recommendation;

    /**
     * Null when the reply has no such list. The handler then logs its size as null.
     */
    @Getter
    @Setter
    private List<BaseTestInfo> excludedTests;

    @Getter
    @Setter
    private List<RecommendedTest> recommendedTests;


    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode
    public static class BaseTestInfo {
        @Getter
        @Setter
        private String test_id;

        @Getter
        @Setter
        private String name;

        @Getter
        @Setter
        private String testFramework;

        public BaseTestInfo(String test_id, String name, String testFramework) {
            this.test_id = test_id;
            this.name = name;
            this.testFramework = testFramework;
        }

        /**
         * Replaces the Lombok toString with a shorter form in parentheses that lists all three
         * fields.
         */
        @Override
        public String toString() {
            return String.format("(test_id=%s, name=%s, testFramework=%s )",
                    test_id, name, testFramework);
        }
    }

    @ToString
    @Getter
    @Setter
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class RecommendedTest extends BaseTestInfo {
        /**
         * Why the test was recommended, for example pinned or impacted. A test can have more than
         * one reason.
         */
        private List<RecommendationReason> reasons;

        /**
         * Leaves out testFramework but adds reasons.
         */
        @Override
        public String toString() {
            return String.format("(test_id=%s, name=%s, reasons=%s)",
                    getTest_id(), getName(), reasons);
        }
    }
}
