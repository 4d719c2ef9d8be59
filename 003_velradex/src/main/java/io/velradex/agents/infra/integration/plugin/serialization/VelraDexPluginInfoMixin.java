package io.velradex.agents.infra.integration.plugin.serialization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.agents.infra.integration.GradleProjectConfig;

/**
 * Controls only serialization: renames the listed fields to their script keys and hides the rest.
 * Field names must match those of VelraDexPluginInfo or the annotations have no effect.
 */
public abstract class VelraDexPluginInfoMixin {

    // Mixin naming the serialized properties of VelraDexPluginInfo

    @JsonProperty("build")
    private String buildName;

    @JsonProperty("branch")
    private String branchName;

    @JsonProperty("server")
    private String serverUrl;

    @JsonProperty("customerid")
    private String customerId;

    @JsonProperty("buildScannerJar")
    private String scannerJar;

    @JsonProperty("testListenerJar")
    private String listenerJar;

    @JsonProperty("testListenerConfigFile")
    private String listenerConfigFile;

    @JsonProperty("buildScanTaskName")
    private String scannerTask;

    // Excluded from serialization
    @JsonIgnore
    abstract boolean isEnabled();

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

    @JsonIgnore
    private Boolean velradexDisabled;

}
