/*
 * Holds the v5 footprints payload as a Jackson-mapped bean. The configuration supplies the
 * request-level environment and customer, tests lists the test executions of the batch, and each
 * app entry groups its per-file footprints. A hit names a test by its position in tests, so the
 * order of tests must stay fixed once hits are filled. Lombok's @Data supplies the accessors,
 * equals and hashCode, the no-arg constructors let Jackson create every type, and unknown JSON
 * fields are ignored.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * The v5 footprints request: the tests of the batch, and per file the methods and lines each test
 * reached (hits as [testIndex, count]).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
public class SubmitFootprintsRequest {

    private String customerId;
    private FootprintsEnvironmentData environment;
    /**
     * Starts empty rather than null, so the summary and serialization work before anything is
     * added.
     */
    private List<TimedTestExecutionData> tests = new ArrayList<>();
    private List<AppTestsFootprints> apps = new ArrayList<>();

    /**
     * Fills only the environment and the customer; tests and apps stay empty for the caller to
     * fill.
     */
    public SubmitFootprintsRequest(ConfigurationData configData) {
        environment = new FootprintsEnvironmentData(configData.getLabId(), configData.getTestStage());
        setCustomerId(configData.getCustomerId());
    }

    /**
     * Counts across all apps, but not lines. For example, one app with files of 3 and 1 methods
     * and another with one file of 2 methods give total files 3 and total methods 6.
     */
    public String toStringSumry() {
        int filesSize = 0;
        int methodsSize = 0;
        for (AppTestsFootprints app : apps) {
            filesSize += app.getFiles().size();
            for (FileTestsFootprints file : app.getFiles()) {
                methodsSize += file.methods.size();
            }
        }
        return "(summary - tests size:" + tests.size() + ", apps size:" + apps.size() + ", total files:" + filesSize
                + ", total methods:" + methodsSize + ")";
    }

    @Data
    @NoArgsConstructor
    public static class TimedTestExecutionData {
        private String testName;
        private String executionId;
        private Interval interval;

        /**
         * Copies the name and execution id out of the TestId, so the serialized test has flat
         * fields.
         */
        public TimedTestExecutionData(TestId testId, Interval interval) {
            this.testName = testId.getTestName();
            this.executionId = testId.getExecutionId();
            this.interval = interval;
        }
    }

    @Data
    @NoArgsConstructor
    public static class CodeElementTestsFootprints {
        @JsonProperty("uniqueId")
        private String uniqueId;

        /**
         * Serialized as hits. Each array pairs an index into the request's tests with that test's
         * count.
         */
        @JsonProperty("hits")
        List<Integer[]> testIndexToHits = new ArrayList<>();
    }

    @Data
    @NoArgsConstructor
    public static class FileTestsFootprints {
        private String path;
        private List<CodeElementTestsFootprints> methods = new ArrayList<>();
        private List<CodeElementTestsFootprints> lines = new ArrayList<>();

        public FileTestsFootprints(String path) {
            this.path = path;
        }
    }

    @Data
    @NoArgsConstructor
    public static class AppTestsFootprints {
        private String appName;
        private String branchName;
        private String buildName;
        private String moduleName;
        private String buildSessionId;
        private List<FileTestsFootprints> files = new ArrayList<>();

        /**
         * Copies the app identity from the configuration; the file list starts empty.
         */
        public AppTestsFootprints(ConfigurationData configData) {
            appName = configData.getAppName();
            branchName = configData.getBranchName();
            buildName = configData.getBuildName();
            moduleName = configData.getModuleName();
            buildSessionId = configData.getBuildSessionId();
        }
    }
}
