/*
 * Jackson mix-in that carries serialization annotations for a plugin-info type. Each annotated
 * field gives the output key for the same-named field of the target class, and @JsonIgnore keeps
 * the rest out of the output. The class is abstract and its fields are never read here; they exist
 * only to carry annotations, which Jackson matches to the target by name.
 */
package io.velradex.agents.infra.integration.plugin.serialization.sbt;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.agents.infra.integration.enums.LogLevel;

public abstract class SbtVelraDexPluginInfoMixin
{

	/**
	 * Package-private pieces of the sbt Some(...) wrapper, the same form SbtStringSerializer
	 * writes around string values.
	 */
	static final String VALUE_WRAPPER_SOME_START = "Some(";
	static final String WRAPPER_STRING_END = ")";

	/**
	 * Each key is the name Jackson hands a serializer as the current field name, which the sbt
	 * serializers shown use as the setting key.
	 */
	@JsonProperty("velradexBuild")
	private String buildName;

	@JsonProperty("velradexBuildScannerJar")
	private String scannerJar;

	@JsonProperty("velradexTestListenerJar")
	private String listenerJar;

	@JsonProperty("velradexTokenFile")
	private String tokenFile;

	@JsonProperty("velradexToken")
	private String token;

	/**
	 * Boolean fields use the wrapper type, so they can be null when unset.
	 */
	@JsonProperty("velradexCreateBuildSessionId")
	private Boolean createBuildSessionId;

	@JsonProperty("velradexBuildSessionId")
	private String buildSessionId;

	@JsonProperty("velradexBuildSessionIdFile")
	private String buildSessionIdFile;

	@JsonProperty("velradexAppName")
	private String appName;

	@JsonProperty("velradexModuleName")
	private String moduleName;

	@JsonProperty("velradexBranch")
	private String branchName;

	@JsonProperty("velradexWorkspacepath")
	private String workspacepath;

	@JsonProperty("velradexRecursive")
	private Boolean recursive;

	@JsonProperty("velradexLogToConsole")
	private Boolean logToConsole;

	@JsonProperty("velradexLogToFile")
	private Boolean logToFile;

	@JsonProperty("velradexLogFolder")
	private String logFolder;

	@JsonProperty("velradexCustomerId")
	private String customerId;

	@JsonProperty("velradexServer")
	private String server;

	@JsonProperty("velradexServer")
	private String serverUrl;

	@JsonProperty("velradexProxy")
	private String proxy;

	@JsonProperty("velradexPackagesIncluded")
	private String packagesIncluded;

	@JsonProperty("velradexPackagesExcluded")
	private String packagesExcluded;

	@JsonProperty("velradexCreatePRBuildSessionId")
	private Boolean createPRBuildSessionId;

	@JsonProperty("velradexRepositoryUrl")
	private String repositoryUrl;

	/**
	 * Only this field names its own serializer here; every other field takes whatever serializer
	 * the mapper applies to its type.
	 */
	@JsonSerialize(using = SbtIntegerSerializer.class)
	@JsonProperty("velradexPullRequestNumber")
	private Integer pullRequestNumber;

	@JsonProperty("velradexLatestCommit")
	private String latestCommit;

	@JsonProperty("velradexTargetBranch")
	private String targetBranch;

	@JsonProperty("velradexFilesIncluded")
	private String filesIncluded;

	@JsonProperty("velradexFilesExcluded")
	private String filesExcluded;

	@JsonProperty("velradexLogEnabled")
	private Boolean logEnabled;

	@JsonProperty("velradexLogPluginMinimal")
	private Boolean logPluginMinimal;

	/**
	 * LogLevel is an enum, so its output follows the mapper's enum handling rather than a String
	 * serializer.
	 */
	@JsonProperty("velradexLogLevel")
	private LogLevel logLevel;

	@JsonProperty("velradexFilesStorage")
	private String filesStorage;

	@JsonProperty("velradexOverrideMetaJsonPath")
	private String overrideMetaJsonPath;

	@JsonProperty("velradexIncludeResources")
	private Boolean includeResources;

	@JsonProperty("velradexIncludeTokenResource")
	private Boolean includeTokenResource;

	@JsonProperty("velradexIncludeConfigLambdaResource")
	private Boolean includeConfigLambdaResource;

	@JsonProperty("velradexLabId")
	private String labId;

	@JsonProperty("velradexRunFunctionalTests")
	private Boolean runFunctionalTests;


	@JsonProperty("velradexClassLoadersExcluded")
	private String classLoadersExcluded;

	@JsonProperty("velradexCollectorUrl")
	private String collectorUrl;

	@JsonProperty("velradexTestStage")
	private String testStage;

	@JsonProperty("velradexDisabled")
	private Boolean velradexDisabled; 

	/**
	 * From here down, every field is excluded from output; gradleProjectConfig and pluginVersion
	 * are package-private rather than private but are still matched by name.
	 */
	@JsonIgnore
	GradleProjectConfig gradleProjectConfig;

	@JsonIgnore
	String pluginVersion;

	@JsonIgnore
	private boolean isEnabled;

	@JsonIgnore
	private String buildFilesFolders;

	@JsonIgnore
	private String buildFilesPatterns;

	@JsonIgnore
	private boolean recursiveOnBuildFilesFolders;

	@JsonIgnore
	private String overrideTestListenerPath;

	@JsonIgnore
	private String surefireArgLine;

	@JsonIgnore
	private String failsafeArgLine;

	/**
	 * Ignoring this abstract accessor stops Jackson from emitting an enabled property derived from
	 * the isEnabled getter name.
	 */
	@JsonIgnore
	abstract boolean isEnabled();

}
