/*
 * Holds the footprints agent's configuration; when Jackson binds it, unknown JSON properties are
 * ignored. It has flat top-level fields plus three nested settings objects, build session,
 * footprints and footprints debug. Many flat-named accessors only forward to those nested objects,
 * and several setters convert units through Constants on the way. clone copies the nested objects
 * so that a copy can be changed without touching the original. createPropConverters builds the
 * property list that toString renders.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.logs.config.LogConfigurationPropValueConverter;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Holds the configuration data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class ConfigurationData extends SLAgentConfiguration implements Cloneable{

    @Getter @Setter
    private String customerId;

    /**
     * Starts non-null because every build-session accessor below dereferences it without a check.
     * Setting it to null would make getAppName, getBuildSessionId and the others throw
     * NullPointerException.
     */
    @Getter @Setter
    private BuildSessionSettings buildSessionSettings = new BuildSessionSettings();

    @Getter @Setter
    private String moduleName;

    @Getter @Setter
    private String server;
    @Getter @Setter
    private String proxy;
    @Getter @Setter
    private String token;

    // initialized in the ctor
    @Getter @Setter
    private Integer interval;

    // initialized in the ctor
    @Getter @Setter
    private Integer maxItemsInQueue;

    @Getter @Setter
    private String labId;

    @Getter @Setter
    private String testStage;

    @Getter @Setter
    private String testExecutionId;


    /**
     * Defaults to "Unit Tests", the same literal that isDefaultTestStage compares testStage
     * against.
     */
    @Getter @Setter
    private String testExecutionIdStage = "Unit Tests";

    /**
     * Boxed and set to true in the constructor. Lombok's getter for a Boolean is getEnabled, so
     * isEnabled below is declared by hand.
     */
    @Getter @Setter
    private Boolean enabled;

    /**
     * Still given a default in the constructor and still listed in createPropConverters.
     */
    @Getter @Setter @Deprecated
    private Integer footprintsChunkSize ;

    @Getter @Setter @Deprecated
    private Integer getActiveExecutionInterval ;

    @Getter @Setter
    private String logsUrl;

    @Getter @Setter
    private Boolean executedByPlugin;

    /**
     * Taken from LogbackConfigurator when the object is built, so each instance starts with the
     * log configuration current at that moment.
     */
    @Getter @Setter
    private LogbackLogConfiguration logConfiguration =
            LogbackConfigurator.getLogConfiguration();


    /**
     * Must stay non-null: the footprints forwarding methods and clone both call into it directly.
     */
    @Getter @Setter
    private FootprintsSettings footprintsSettings = new FootprintsSettings();

    /**
     * Must stay non-null for the debug setters and for clone.
     */
    @Getter @Setter
    private FootprintsDebugSettings footprintsDebugSettings = new FootprintsDebugSettings();

    /**
     * Field initializers run after super() and before this body, so the nested settings objects
     * already exist here. The literal defaults pass through Constants conversions, toMillis for
     * the intervals and toBytes for the chunk size.
     */
    public ConfigurationData() {
        super();
        // set default values
        maxItemsInQueue = 1000;
        interval = Constants.toMillis(10);
        enabled = true;
        footprintsChunkSize = Constants.toBytes(100);
        getActiveExecutionInterval = Constants.toMillis(30);
    }

    /**
     * Calls this() first so the defaults are set and footprintsSettings exists before the V6 flag
     * is written into it.
     */
    public ConfigurationData(boolean footprintsV6) {
        this();
        footprintsSettings.setFootprintsEnableV6(footprintsV6);
    }


    @Override
    public ConfigurationData clone() {
        try {
            // super.clone gives a shallow copy, so every field at first shares its reference with
            // the original. String and Integer values are immutable, so sharing them is harmless.
            ConfigurationData cloned =  (ConfigurationData)super.clone();
            // Replaces the shared nested objects with their own clones, so setters that forward
            // into them on the copy leave the original unchanged. logConfiguration is not replaced
            // and stays shared.
            cloned.setBuildSessionSettings(buildSessionSettings.clone());
            cloned.setFootprintsSettings(footprintsSettings.clone());
            cloned.setFootprintsDebugSettings(footprintsDebugSettings.clone());

            return cloned;
        } catch (CloneNotSupportedException e) {
            // On failure the method returns the original object itself, so any change the caller
            // then makes also changes this instance.
            AgentLifeCycle.notifyExceptionWarning(getClass(), "failed to clone data, using the original object", e);
            return this;
        }
    }

    /**
     * Getter like method, but field has different name
     */
    public Boolean isEnabled() {
        return this.enabled;
    }

    public boolean isExecutedByPlugin() {
        // A null executedByPlugin counts as false; checking for null first avoids the
        // NullPointerException that auto-unboxing null would throw.
        return executedByPlugin != null && executedByPlugin;
    }

    public boolean isDefaultTestStage() {
        // Calling equals on the literal makes a null testStage give false instead of throwing; any
        // other text, including a different letter case, also gives false.
        return "Unit Tests".equals(testStage);
    }

    @Override
    public String getBuildSessionId() {
        // Overrides the superclass getter so the build session id comes from buildSessionSettings
        // rather than from a field of this class.
        return buildSessionSettings.getBuildSessionId();
    }

    public boolean isBuildSessionSettingsConfigured() {
        return buildSessionSettings.isConfigured();
    }

    public void setBuildSessionId(String buildSessionId) {
        // Writes into the nested settings, which is where getBuildSessionId reads from.
        this.buildSessionSettings.setBuildSessionId(buildSessionId);
    }

    public String getAppName() {
        return buildSessionSettings.getAppName();
    }
    public void setAppName(String appName) {
        buildSessionSettings.setAppName(appName);
    }

    public String getBuildName() {
        return buildSessionSettings.getBuildName();
    }
    public void setBuildName(String buildName) {
        buildSessionSettings.setBuildName(buildName);
    }

    public String getBranchName() {
        return buildSessionSettings.getBranchName();
    }

    public void setBranchName(String branchName) {
        buildSessionSettings.setBranchName(branchName);
    }

    public String getIncludes() {
        return buildSessionSettings.getIncludes();
    }
    public void setIncludes(String inlcudes) {
        buildSessionSettings.setIncludes(inlcudes);
    }

    public String getExcludes() {
        return buildSessionSettings.getExcludes();
    }

    public void setExcludes(String excludes) {
        buildSessionSettings.setExcludes(excludes);
    }

    public void mergeExcludes(String excludes) {
        // Delegates to BuildSessionSettings.mergeExcludes, while setExcludes above forwards to
        // that object's setter instead.
        this.buildSessionSettings.mergeExcludes(excludes);
    }

    // ------------------------------------ Footprints settings -----------------------------------------

    public boolean isSendFootprints() {
        return footprintsSettings.isSendFootprints();
    }

    public boolean isAnonymousExecution() {
        return footprintsSettings.isAnonymousExecution();
    }

    public boolean isSendInitFootprints() {
        return footprintsSettings.isSendInitFootprints();
    }

    public boolean isSendFootprintsByTimer() {
        return footprintsSettings.isSendFootprintsByTimer();
    }

    public void setFootprintsEnableV6(Boolean footprintsEnableV6) {
        this.footprintsSettings.setFootprintsEnableV6(footprintsEnableV6);
    }

    public void setFootprintsBufferThresholdMB(Integer footprintsBufferThresholdMB) {
        // The argument is in megabytes and is stored in bytes after Constants.toBytes. The nested
        // setter name carries the Bytes unit.
        footprintsSettings.setFootprintsBufferThresholdBytes(Constants.toBytes(footprintsBufferThresholdMB));
    }

    public void setFootprintsCollectIntervalSecs(Integer intervalSec) {
        // Seconds in, milliseconds stored via Constants.toMillis. The send and execution-query
        // interval setters below follow the same pattern.
        this.footprintsSettings.setFootprintsCollectIntervalMS(Constants.toMillis(intervalSec));
    }

    public void setFootprintsSendIntervalSecs(Integer intervalSec) {
        this.footprintsSettings.setFootprintsSendIntervalMS(Constants.toMillis(intervalSec));
    }

    public void setSendInitFootprints(Boolean sendInitFootprints) {
        this.footprintsSettings.setSendInitFootprints(sendInitFootprints);
    }

    public void setSendFootprints(Boolean sendFootprints) {
        this.footprintsSettings.setSendFootprints(sendFootprints);
    }

    public void setFootprintsQueueThresholdMB(Integer footprintsQueueThresholdMB) {
        this.footprintsSettings.setFootprintsQueueThresholdBytes(Constants.toBytes(footprintsQueueThresholdMB));
    }

    public void setExecutionQueryIntervalSecs(Integer intervalSec) {
        this.footprintsSettings.setExecutionQueryIntervalMS(Constants.toMillis(intervalSec));
    }

    // ------------------------------------ FootprintsDebugSettings settings -----------------------------------------

    public void setLogFootprints(Boolean value) {
        this.footprintsDebugSettings.setLogFootprints(value);
    }

    public void setDumpFootprints(Boolean value) {
        this.footprintsDebugSettings.setDumpFootprints(value);
    }

    public void setLogRedefinedClassBytecode(Boolean value) {
        this.footprintsDebugSettings.setLogRedefinedClassBytecode(value);
    }

    @Override
    public String toString() {
        // Renders through the property list from createPropConverters, with the flag and
        // WITHOUT_CONVERTER taken from the superclass.
        return toStringProperties("ConfigurationData", false, WITHOUT_CONVERTER);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Simple fields are added by name and value. The nested settings objects and
        // logConfiguration each get their own converter, so their inner properties are rendered by
        // those classes. The enabled field is not among the entries.
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("customerId", customerId);
        propConverts.add(new BuildSessionSettings.BuildSessionSettingsPropValueConverter("buildSessionSettings", buildSessionSettings));
        propConverts.putSimpleProperty("moduleName", moduleName);
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("token", token);
        propConverts.putSimpleProperty("interval", interval);
        propConverts.putSimpleProperty("maxItemsInQueue", maxItemsInQueue);
        propConverts.putSimpleProperty("labId", labId);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("testExecutionId", testExecutionId);
        propConverts.putSimpleProperty("testExecutionIdStage", testExecutionIdStage);
        propConverts.putSimpleProperty("footprintsChunkSize", footprintsChunkSize);
        propConverts.putSimpleProperty("getActiveExecutionInterval", getActiveExecutionInterval);
        propConverts.putSimpleProperty("logsUrl", logsUrl);
        propConverts.putSimpleProperty("executedByPlugin", executedByPlugin);
        propConverts.add(new FootprintsSettings.FootprintsSettingsPropValueConverter("footprintsSettings",footprintsSettings));
        propConverts.add(new FootprintsDebugSettings.FootprintsDebugSettingsPropValueConverter("footprintsDebugSettings",footprintsDebugSettings));
        propConverts.add(new LogConfigurationPropValueConverter("logConfiguration", logConfiguration));
        return propConverts;
    }

}
