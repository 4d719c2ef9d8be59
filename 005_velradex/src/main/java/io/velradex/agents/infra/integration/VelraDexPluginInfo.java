/*
 * A Jackson-read bean of build plugin settings that ignores unknown keys. Lombok generates the
 * accessors, equals and hashCode, and toString leaves the token out. Most settings are boxed
 * types, so a setting missing from the json stays null and can be told apart from an explicit
 * false or zero. isEnabled, recursiveOnBuildFilesFolders and gradleProjectConfig are the fields
 * with non-null values from the start.
 */
package io.velradex.agents.infra.integration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.velradex.agents.infra.integration.enums.ExecutionType;
import io.velradex.agents.infra.integration.enums.LogDestination;
import io.velradex.agents.infra.integration.enums.LogLevel;

import lombok.Data;
import lombok.ToString;

/**
 * The settings of the VelraDex build plugin (Gradle, sbt) that an integration writes into the
 * build script; read from the integration's json config file. The serialization mixins name how
 * each one is written.
 */
@Data
@ToString(exclude = "token")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VelraDexPluginInfo {
    /**
     * Defaults to true, so a config file that does not mention it leaves the plugin enabled. The
     * getter is written out below.
     */
    private boolean isEnabled = true;
    /**
     * Null when the json does not give it, unlike the primitive isEnabled.
     */
    private Boolean velradexDisabled;
    /**
     * Excluded from the generated toString, so printing this object does not show the token.
     */
    private String token;
    private String tokenFile;
    private Boolean createBuildSessionId;
    private String buildSessionId;
    private String buildSessionIdFile;
    private String appName;
    private String moduleName;
    private String buildName;
    private String branchName;
    private String workspacepath;
    private Boolean recursive;
    private Boolean logToConsole;
    private Boolean logToFile;
    private String logFolder;
    private Boolean logEnabled;
    private Boolean logPluginMinimal;
    private LogLevel logLevel;
    private LogDestination logDestination;
    private String customerId;
    private String serverUrl;
    private String proxy;
    private String packagesIncluded;
    private String packagesExcluded;
    private String filesIncluded;
    private String filesExcluded;
    private Boolean createPRBuildSessionId;
    private String repositoryUrl;
    /**
     * Null when the json gives no pull request number.
     */
    private Integer pullRequestNumber;
    private String latestCommit;
    private String targetBranch;
    private String filesStorage;
    private String overrideMetaJsonPath;
    private Boolean includeResources;
    private Boolean includeTokenResource;
    private Boolean includeConfigLambdaResource;
    private String labId;
    private String testStage;
    private Boolean runFunctionalTests;
    private String classLoadersExcluded;
    private String collectorUrl;
    private ExecutionType executionType;
    private String scannerJar;
    private String listenerJar;
    private String listenerConfigFile;
    private String scannerTask;
    /**
     * Starts as an empty config object and stays non-null unless the json sets it to null.
     */
    private GradleProjectConfig gradleProjectConfig = new GradleProjectConfig();
    private String pluginVersion;
    private String buildFilesFolders;
    private String buildFilesPatterns;
    /**
     * A primitive, so it is false when the json omits it.
     */
    private boolean recursiveOnBuildFilesFolders;
    private String overrideTestListenerPath;
    private String surefireArgLine;
    private String failsafeArgLine;

    /**
     * Written out for the isEnabled field.
     */
    public boolean isEnabled() {
        return isEnabled;
    }
}
