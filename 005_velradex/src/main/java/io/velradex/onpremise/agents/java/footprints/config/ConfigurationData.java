/*
 * Holds the settings that drive footprint collection in the Java agent, as one mutable bean filled
 * from JSON or setters and then read by the rest of the agent. Lombok's @Data generates the plain
 * accessors, while the hand-written accessors route flat properties such as appName or
 * sendFootprints into nested settings objects, so the values live only in those objects. clone
 * gives callers an independent copy of those nested objects. createPropConverters turns the
 * settings into a list of named entries, with each nested object described by its own converter.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.TestStageUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionResolverSettings;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetrySettings;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.logs.config.LogConfigurationPropValueConverter;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ignoreUnknown makes Jackson skip JSON keys with no matching property instead of failing, so
 * configuration input may carry keys for other components.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class ConfigurationData extends SLAgentConfiguration implements Cloneable {
    private String customerId;
    private BuildSessionSettings buildSessionSettings = new BuildSessionSettings();
    private String moduleName;
    private String server;
    /**
     * The system property is read each time an instance is constructed, and defaults to false when
     * it is absent; a clone copies the value already held instead of reading it again.
     */
    private Boolean maskData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);
    private String proxy;
    private String token;
    private Integer interval;
    private Integer maxItemsInQueue;
    private String labId;
    private String testStage;
    private String testExecutionId;
    private String testGroupId;
    private String testExecutionIdStage = "Unit Tests";
    private Boolean enabled;
    private String logsUrl;
    private Boolean executedByPlugin;
    /**
     * Taken from LogbackConfigurator when the object is built; clone does not replace it, so a
     * clone and its original share this object.
     */
    private LogbackLogConfiguration logConfiguration = LogbackConfigurator.getLogConfiguration();
    private FootprintsSettings footprintsSettings = new FootprintsSettings();
    private FootprintsDebugSettings footprintsDebugSettings = new FootprintsDebugSettings();
    private InstrumentationSettings instrumentationSettings = new InstrumentationSettings();
    private ExecutionResolverSettings executionResolverSettings = new ExecutionResolverSettings();
    private ContextPropagationTelemetrySettings contextPropagationTelemetry = new ContextPropagationTelemetrySettings();

    private String excludedFrameworks;
    /**
     * Polling interval of the active execution when footprints v6 are off (milliseconds).
     */
    private Integer getActiveExecutionInterval = Constants.toMillis(10);
    /**
     * Largest chunk of v5 footprints sent in one request (bytes).
     */
    private Integer footprintsChunkSize = Constants.toBytes(100);

    /**
     * Defaults set here apply only to objects built through this constructor; Jackson-built
     * instances also get them, because deserialization first calls the no-argument constructor and
     * then applies only the keys present.
     */
    public ConfigurationData() {
        this.maxItemsInQueue = 1000;
        this.interval = Constants.toMillis(10);
        this.enabled = true;
    }

    @Deprecated
    public ConfigurationData(boolean footprintsV6) {
        // Delegates to the no-argument constructor, so an instance built this way gets the same
        // defaults.
        this();
    }

    @Override
    public ConfigurationData clone() {
        try {
            // Object.clone copies fields by reference, so each nested settings object below is
            // swapped for the result of its own clone; otherwise a change made through the copy
            // would also change the original. Strings and boxed numbers are immutable and are safe
            // to share.
            ConfigurationData cloned = (ConfigurationData) super.clone();
            cloned.setBuildSessionSettings(buildSessionSettings.clone());
            cloned.setFootprintsSettings(footprintsSettings.clone());
            cloned.setFootprintsDebugSettings(footprintsDebugSettings.clone());
            cloned.setInstrumentationSettings(instrumentationSettings.clone());
            cloned.setExecutionResolverSettings(executionResolverSettings.clone());
            cloned.setContextPropagationTelemetry(contextPropagationTelemetry.clone());
            return cloned;
        } catch (CloneNotSupportedException e) {
            AgentLifeCycle.notifyExceptionWarning(getClass(), "failed to clone data, using the original object", e);
            // On this path the caller gets the same instance rather than a copy, so any change it
            // makes is visible to every other holder of the original.
            return this;
        }
    }

    /**
     * Returns the wrapper, so the result is null if null was set explicitly; the constructor
     * otherwise starts it at true.
     */
    public Boolean isEnabled() {
        return this.enabled;
    }

    public boolean isExecutedByPlugin() {
        // A null value, meaning the setting was never given, counts as false.
        return executedByPlugin != null && executedByPlugin;
    }

    public boolean isUnitTestsStage() {
        return TestStageUtils.isUnitTestsStage(testStage);
    }

    /**
     * The ID is stored only in buildSessionSettings, so this getter and setBuildSessionId both
     * read and write that nested object.
     */
    @Override
    public String getBuildSessionId() {
        return buildSessionSettings.getBuildSessionId();
    }

    public boolean isBuildSessionSettingsConfigured(){
        return buildSessionSettings.isConfigured();
    }

    public void setBuildSessionId(String buildSessionId) {
        buildSessionSettings.setBuildSessionId(buildSessionId);
    }

    /**
     * Jackson binds JSON properties through setters, so a flat key such as appName also ends up in
     * buildSessionSettings through the setter below.
     */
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

    /**
     * Unlike setExcludes, this passes the pattern to buildSessionSettings.mergeExcludes, which
     * combines it with the current value instead of replacing it.
     */
    public void mergeExcludes(String excludes) {
        buildSessionSettings.mergeExcludes(excludes);
    }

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

    public void setFootprintsBufferThresholdMB(Integer footprintsBufferThresholdMB) {
        // The caller supplies megabytes, and the value is converted with Constants.toBytes so that
        // footprintsSettings always stores a byte threshold.
        footprintsSettings.setFootprintsBufferThresholdBytes(Constants.toBytes(footprintsBufferThresholdMB));
    }

    public void setFootprintsCollectIntervalSecs(Integer intervalSec) {
        // Seconds arrive here and are converted with Constants.toMillis, because
        // footprintsSettings keeps its intervals in milliseconds; the two setters below follow the
        // same rule.
        footprintsSettings.setFootprintsCollectIntervalMS(Constants.toMillis(intervalSec));
    }

    public void setFootprintsSendIntervalSecs(Integer intervalSec) {
        footprintsSettings.setFootprintsSendIntervalMS(Constants.toMillis(intervalSec));
    }

    public void setSendInitFootprints(Boolean sendInitFootprints) {
        footprintsSettings.setSendInitFootprints(sendInitFootprints);
    }

    public void setSendFootprints(Boolean sendFootprints) {
        footprintsSettings.setSendFootprints(sendFootprints);
    }

    public void setFootprintsQueueThresholdMB(Integer footprintsQueueThresholdMB) {
        footprintsSettings.setFootprintsQueueThresholdBytes(Constants.toBytes(footprintsQueueThresholdMB));
    }

    public void setExecutionQueryIntervalSecs(Integer intervalSec) {
        footprintsSettings.setExecutionQueryIntervalMS(Constants.toMillis(intervalSec));
    }

    /**
     * These three debug switches are write-through only and are read from footprintsDebugSettings.
     */
    public void setLogFootprints(Boolean value) {
        footprintsDebugSettings.setLogFootprints(value);
    }

    public void setDumpFootprints(Boolean value) {
        footprintsDebugSettings.setDumpFootprints(value);
    }

    public void setLogRedefinedClassBytecode(Boolean value) {
        footprintsDebugSettings.setLogRedefinedClassBytecode(value);
    }

    @Override
    public String toString() {
        // The text comes from the superclass's toStringProperties, which is called with no
        // converter.
        return toStringProperties("ConfigurationData", false, WITHOUT_CONVERTER);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Entries are added in this order, and every nested settings object goes through its own
        // converter rather than being added as one value. enabled, maskData, excludedFrameworks,
        // getActiveExecutionInterval and footprintsChunkSize are not added.
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        propConverts.putSimpleProperty("customerId", this.customerId);
        propConverts.add(new BuildSessionSettings.BuildSessionSettingsPropValueConverter("buildSessionSettings", this.buildSessionSettings));
        propConverts.putSimpleProperty("moduleName", this.moduleName);
        propConverts.putSimpleProperty("server", this.server);
        propConverts.putSimpleProperty("proxy", this.maskData ? "" : "proxy");
        // The token is added only after passing through TokenTruncated.truncate, never in its raw
        // form.
        propConverts.putSimpleProperty("token", TokenTruncated.truncate(this.token));
        propConverts.putSimpleProperty("interval", this.interval);
        propConverts.putSimpleProperty("maxItemsInQueue", this.maxItemsInQueue);
        propConverts.putSimpleProperty("labId", this.labId);
        propConverts.putSimpleProperty("testStage", this.testStage);
        propConverts.putSimpleProperty("testExecutionId", this.testExecutionId);
        propConverts.putSimpleProperty("testGroupId", this.testGroupId);
        propConverts.putSimpleProperty("testExecutionIdStage", this.testExecutionIdStage);
        propConverts.putSimpleProperty("logsUrl", this.logsUrl);
        propConverts.putSimpleProperty("executedByPlugin", this.executedByPlugin);
        propConverts.add(new FootprintsSettings.FootprintsSettingsPropValueConverter("footprintsSettings", this.footprintsSettings));
        propConverts.add(new FootprintsDebugSettings.FootprintsDebugSettingsPropValueConverter("footprintsDebugSettings", this.footprintsDebugSettings));
        propConverts.add(new LogConfigurationPropValueConverter("logConfiguration", this.logConfiguration));
        propConverts.add(new InstrumentationSettings.InstrumentationSettingsPropValueConverter("instrumentationSettings", this.instrumentationSettings));
        propConverts.add(new ExecutionResolverSettings.ExecutionResolverSettingsPropValueConverter("executionResolverSettings", this.executionResolverSettings));
        propConverts.add(new ContextPropagationTelemetrySettings.ContextPropagationTelemetrySettingsPropValueConverter("contextPropagationTelemetry", this.contextPropagationTelemetry));
        return propConverts;
    }
}
