/*
 * Groups the settings a plugin run needs into four holder objects: general run settings,
 * build-scanner settings, test-listener settings and static instrumentation settings. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString for every class here, so callers
 * fill fields through setters. Each group is created when the parent is built, so its getter
 * returns an object, not null, unless a setter replaces it. The general group keeps pull-request
 * details in a nested PullRequestParams object and exposes them through hand-written accessors
 * that read and write that object.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.configuration.SLBaseParams;
import io.velradex.onpremise.agents.infra.types.PullRequestParams;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class PluginParameters {

    private GeneralParams generalParams = new GeneralParams();
    private BldScanrParams bldScanrParams = new BldScanrParams();
    private TstLisnrParams tstListnrParams = new TstLisnrParams();
    private StaticInstrParams staticInstrParams = new StaticInstrParams();

    /**
     * General run settings. With callSuper = true, equals and hashCode also compare the fields
     * inherited from SLBaseParams, so two instances differing only in base fields are not equal.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class GeneralParams extends SLBaseParams {
        private String workspacepath;
        private boolean createBuildSessionId;
        private boolean createPRBuildSessionId;
        private String environment;
        private String filesincluded;
        private String filesexcluded;
        private boolean recursive;
        private boolean logEnabled;
        private boolean logPluginMinimal = false;
        private String  logLevel;
        private boolean logToFile;
        private boolean logToConsole;
        private String logFolder;
        private String javaPath;
        private String filesStorage;
        private Map<String, Object> metadata;
        private Map<String, ?> velradexJvmParams;
        private List<String> javaAgentExtraJvmParams;

        private String overrideMetaJsonPath;
        private boolean includeResources;
        /**
         * Unlike the other flags, which start false, this one starts true.
         */
        private boolean includeTokenResource = true;
        private boolean includeConfigLambdaResource;
        private String  buildScannerJar;
        private String  testListenerJar;

        private String testStage;
        private String labId;
        private boolean createExecutionId;
        private boolean runScanOnly;
        private boolean runTestOnly;
        private boolean runFunctionalTests;
        private boolean buildScanCached;
        private String collectorUrl;
        private String testProjectId;
        private String prId;
        /**
         * Created up front because the delegating accessors below dereference it without a null
         * check; the Lombok setter for this field must not be given null.
         */
        private PullRequestParams pullRequestBuildSessionParams = new PullRequestParams();

        public GeneralParams addFilesIncluded(String additionalPattern) {
            this.filesincluded = StringUtils.isNullOrEmpty(filesincluded) ?
                additionalPattern : filesincluded + "," + additionalPattern;
            return this;
        }

        /**
         * Same comma-joining rule as addFilesIncluded, applied to the exclude list.
         */
        public GeneralParams addFilesExcluded(String additionalPattern) {
            this.filesexcluded = StringUtils.isNullOrEmpty(filesexcluded) ?
                    additionalPattern : filesexcluded + "," + additionalPattern;
            return this;
        }

        /**
         * These four getters have no backing field here; they read straight from the nested
         * pull-request object.
         */
        public String getTargetBranch() {
            return this.pullRequestBuildSessionParams.getTargetBranch();
        }

        public String getRepositoryUrl() {
            return this.pullRequestBuildSessionParams.getRepositoryUrl();
        }

        public int getPullRequestNumber() {
            return this.pullRequestBuildSessionParams.getPullRequestNumber();
        }

        public String getLatestCommit() {
            return this.pullRequestBuildSessionParams.getLatestCommit();
        }

        /**
         * Each setter writes through to the shared nested object, so any holder of that same
         * PullRequestParams instance sees the change.
         */
        public void setRepositoryUrl(String repositoryUrl){
            this.pullRequestBuildSessionParams.setRepositoryUrl(repositoryUrl);
        }

        public void setPullRequestNumber(int pullRequestNumber){
            this.pullRequestBuildSessionParams.setPullRequestNumber(pullRequestNumber);
        }

        public void setLatestCommit(String latestCommit){
            this.pullRequestBuildSessionParams.setLatestCommit(latestCommit);
        }

        public void setTargetBranch(String targetBranch){
            this.pullRequestBuildSessionParams.setTargetBranch(targetBranch);
        }

    }

    @Data
    public static class BldScanrParams {
        private boolean enableNoneZeroErrorCode;
        private String buildScannerPackagesincluded;
        private String buildScannerPackagesexcluded;
        private Map<String, ?> buildScannerParams;
        private boolean buildScannerIgnoreLogEnabled;
        private String rootProjectDir;
    }

    @Data
    public static class TstLisnrParams {
        private boolean testListenerEnabled;
        private String testListenerConfigFile;
        private Map<String, ?> testListenerJvmParams;
        private String classLoadersExcluded;
        private boolean testListenerIgnoreLogEnabled;
    }

    /**
     * Static instrumentation settings; the enabled flag starts false.
     */
    @Data
    public static class StaticInstrParams {
        private boolean enabled = false;

        private String classesDirectory;
        private String backupDirectory;
        private String generatedClassesDirectory;
        private String packagesIncluded;
        private String packagesExcluded;
        private String staticCoverageVersion;
        private Map<String, String> staticParams;
    }

}
