/*
 * Holds the payload that reports test footprints: a customer id, an environment built from the lab
 * id and test stage, the tests, and per-application coverage nested as app, then file, then method
 * and line elements, each with hit lists. The config-based constructor fills only customer and
 * environment, so apps, tests and debug info are added afterwards. Jackson annotations control the
 * JSON keys, and unknown properties are skipped when reading.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.utils.TestExecutionData;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
public class SubmitFootprintsRequest {

    private String customerId;
    private FootprintsEnvironmentData environment;
    /**
     * Both lists start empty so a fresh request can be filled and summarized without null checks.
     */
    private List<TestExecutionData> tests = new ArrayList<>();
    private List<AppTestsFootprints> apps = new ArrayList<>();
    private DebugInfo debugInfo;

    /**
     * Tests, apps and debugInfo keep their defaults here; callers must add them before submitting.
     */
    public SubmitFootprintsRequest(ConfigurationData configData) {
        environment = new FootprintsEnvironmentData(configData.getLabId(), configData.getTestStage());
        setCustomerId(configData.getCustomerId());
    }

    /**
     * Sums file counts across apps and method counts across files; lines are not counted. Example:
     * apps with 3 and 1 files, each file holding 2 methods, give total files 4 and total methods
     * 8.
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

        StringBuilder builder = new StringBuilder();
        builder.append("(summary - ").append("tests size:").append(tests.size()).append(", apps size:").append(apps.size()).
                append(", total files:").append(filesSize).append(", total methods:").append(methodsSize).append(")");

        return builder.toString();
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class DebugInfo {
        private Map<Long, String> threadIdToTestIdentifier;
        private Map<String, Long> testIdentifierToThreadId;
    }

    @Data
    @NoArgsConstructor
    public static class CodeElementTestsFootprints {
        @JsonProperty("uniqueId")
        private String uniqueId;

        /**
         * The Java field name differs from its JSON key, so renaming the field leaves the wire
         * format unchanged.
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
         * Copies build identity from config; files stays empty until filled by the caller.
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
