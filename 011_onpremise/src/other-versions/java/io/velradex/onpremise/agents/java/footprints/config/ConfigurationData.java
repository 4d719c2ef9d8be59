/*
 * Holds the agent's configuration as read from JSON, where unknown properties are ignored. Many
 * flat getters and setters forward to nested settings objects for build session, debug, features
 * and footprints, so callers can set those values without reaching into the nested objects. The
 * constructors fill in defaults. clone() replaces five nested settings objects with their own
 * clones, so changes to the copy do not reach the original through them. createPropConverters
 * lists each property for string rendering.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.logs.config.LogConfiguration;
import io.velradex.onpremise.agents.logs.config.LogConfigurationPropValueConverter;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Aggregates VelraDex agent configuration.
 *
 * Method {@link ConfigurationData#clone()} creates a copy of the configuration with its own nested
 * settings objects, so the copy can be updated with no effect on the original.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class ConfigurationData extends SLAgentConfiguration implements Cloneable {

	public final static int RECOMMENDED_MAX_ITEMS_IN_QUEUE = 100;
	/**
	 * These are not final. MILLIS_IN_MIN is computed once at class load as 60 * 1000 = 60000, so a
	 * later change to MILLIS_IN_SEC does not update it.
	 */
	public static int MILLIS_IN_SEC = 1000; 
	public static int MILLIS_IN_MIN = 60 * MILLIS_IN_SEC;
	/**
	 * 1024 * 1024 = 1048576 bytes, which sets the default chunk size in the constructor.
	 */
	public static int BYTES_IN_MB = 1024 * 1024; 

	//JSON properties
	private String customerId;
	/**
	 * Field initializers run before the constructor body, so the nested settings objects exist by
	 * the time the constructors and the delegating accessors use them.
	 */
	private BuildSessionSettings buildSessionSettings = new BuildSessionSettings();
	private String moduleName;
	private String server;
	private String proxy;
	private String token;
	private Integer interval;
	private Integer maxItemsInQueue;
	private String classLoadersExcluded;
	/** @deprecated Test stage is used instead. */
	private @Deprecated String environmentName;
	private String labId;
	private String testStage;
	private String testExecutionId;
	/**
	 * This default is the same literal that isDefaultTestStage compares against, but that method
	 * checks testStage, not this field.
	 */
	private String testExecutionIdStage = "Unit Tests";
	private Boolean enabled;
	private FeaturesData featuresData = new FeaturesData();
	private List<ParticipantInfo> testParticipants;
	private @Deprecated Integer footprintsChunkSize;
	private @Deprecated Integer getActiveExecutionInterval;
	private String pathToMetaJson;
	private String logsUrl;
	private String jarToExclude;
	private Boolean executedByPlugin;
	/**
	 * Set from the global Logback setup when the object is created, not read from JSON.
	 */
	private LogConfiguration logConfiguration = LogbackConfigurator.getLogConfiguration();
	private DebugSettings debugSettings = new DebugSettings();
	private TiaSettings tiaSettings = new TiaSettings();
	private FootprintsSettings footprintsSettings = new FootprintsSettings();

	/**
	 * The defaults use milliseconds and bytes. interval = 10 * 1000 = 10000 ms,
	 * footprintsChunkSize = 100 * 1048576 = 104857600 bytes, and getActiveExecutionInterval =
	 * 30000 ms.
	 */
	public ConfigurationData() {
		super();
		this.classLoadersExcluded = "org.powermock.core.classloader.MockClassLoader";
		this.maxItemsInQueue = 1000;
		this.environmentName = "Unit Tests";
		this.interval = 10 * MILLIS_IN_SEC;
		this.enabled = true;
		this.footprintsChunkSize = 100 * BYTES_IN_MB;
		this.getActiveExecutionInterval = 30 * MILLIS_IN_SEC;
	}
	
	/**
	 * this() runs first, so all defaults and nested settings are in place before the V6 flag is
	 * set on footprintsSettings.
	 */
	public ConfigurationData(boolean footprintsV6) {
		this();
		footprintsSettings.setFootprintsEnableV6(footprintsV6);
	}

	/**
	 * super.clone() copies the field values. The nested settings are then swapped for clones.
	 * logConfiguration and testParticipants are not replaced here, so the copy and the original
	 * keep the same objects for them.
	 */
	@Override
	public ConfigurationData clone() {
		try {
			ConfigurationData cloned = (ConfigurationData)super.clone();
			cloned.setBuildSessionSettings(buildSessionSettings.clone());
			cloned.setFeaturesData(featuresData.clone());
			cloned.setDebugSettings(debugSettings.clone());
			cloned.setTiaSettings(tiaSettings.clone());
			cloned.setFootprintsSettings(footprintsSettings.clone());
			return cloned;
		} catch (CloneNotSupportedException e) {
			// On failure the same instance is returned, so later changes to the "copy" also change
			// the original.
			AgentLifeCycle.notifyExceptionWarning(getClass(), "failed to clone data, using the original object", e);
			return this;
		}
	}

	/**
	 * Returns the boxed value as stored. It is true by default but may be null if null was set.
	 */
	public Boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * A null executedByPlugin, for example when it is absent from the JSON, counts as false.
	 */
	public boolean isExecutedByPlugin() {
		return this.executedByPlugin != null && this.executedByPlugin;
	}

	/**
	 * Checks testStage only. When testStage is null the result is false, even though
	 * testExecutionIdStage defaults to "Unit Tests".
	 */
	public boolean isDefaultTestStage() {
		return "Unit Tests".equals(testStage);
	}

	/**
	 * Also writes the deprecated environmentName, so code that still reads it sees the same stage.
	 */
	public void setTestStage(String testStage) {
		this.environmentName = testStage;
		this.testStage = testStage;
	}
	
	/**
	 * The build session accessors below read and write the current buildSessionSettings object.
	 * Replacing that object with setBuildSessionSettings changes what they return.
	 */
	@Override
	public String getBuildSessionId() {
		return buildSessionSettings.getBuildSessionId();
	}

	public boolean isBuildSessionSettingsConfigured() {
		return buildSessionSettings.isConfigured();
	}

	public void setBuildSessionId(String buildSessionId) {
		buildSessionSettings.setBuildSessionId(buildSessionId);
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
	
	/**
	 * Delegates combining the given excludes with the existing ones to BuildSessionSettings,
	 * whereas setExcludes replaces them.
	 */
	public void mergeExcludes(String excludes) {
		buildSessionSettings.mergeExcludes(excludes);
	}

	/**
	 * Passes the debug flag through as a Boolean, so the caller must handle a null value.
	 */
	public Boolean isShowBytecodeAfterInstrumentation() {
		return debugSettings.getShowBytecodeAfterInstrumentation();
	}

	public Boolean isShowBytecodeBeforeInstrumentation() {
		return debugSettings.getShowBytecodeBeforeInstrumentation();
	}

	public String getIncludedClassesLoadingStackTrace() {
		return debugSettings.getIncludedClassesLoadingStackTrace();
	}

	public String getExcludedClassMethods() {
		return debugSettings.getExcludedClassMethods();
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
	
	/**
	 * Read from featuresData, not from footprintsSettings like the other footprint flags.
	 */
	public Boolean isDumpFootprints() {
		return featuresData.getDumpFootprints();
	}
	
	public void setFootprintsEnableV6(Boolean footprintsEnableV6) {
		footprintsSettings.setFootprintsEnableV6(footprintsEnableV6);
	}
	
	public void setFootprintsBufferThresholdMb(Integer footprintsBufferThresholdMb) {
		footprintsSettings.setFootprintsBufferThresholdMb(footprintsBufferThresholdMb);
	}

	/**
	 * Converts seconds to the milliseconds stored in footprintsSettings, e.g. 5 becomes 5000. A
	 * null argument throws NullPointerException when it is unboxed.
	 */
	public void setFootprintsCollectIntervalSecs(Integer intervalSec) {
		footprintsSettings.setFootprintsCollectIntervalMS(intervalSec * MILLIS_IN_SEC);
	}
	
	/**
	 * Same conversion as the collect interval, e.g. 30 seconds is stored as 30000 ms.
	 */
	public void setFootprintsSendIntervalSecs(Integer intervalSec) {
		footprintsSettings.setFootprintsSendIntervalMS(intervalSec * MILLIS_IN_SEC);
	}
	
	public void setSendInitFootprints(Boolean sendInitFootprints) {
		footprintsSettings.setSendInitFootprints(sendInitFootprints);
	}
	
	public void setSendFootprints(Boolean sendFootprints) {
		footprintsSettings.setSendFootprints(sendFootprints);
	}
	
	public void setFootprintsQueueSize(Integer footprintsQueueSize) {
		footprintsSettings.setFootprintsQueueSize(footprintsQueueSize);
	}
	
	/**
	 * The query interval is also stored in milliseconds, e.g. 10 becomes 10000.
	 */
	public void setExecutionQueryIntervalSecs(Integer intervalSec) {
		footprintsSettings.setExecutionQueryIntervalMS(intervalSec * MILLIS_IN_SEC);
	}
	
	@Override
	public String toString() {
		// Builds the text from the inherited toStringProperties under the name
		// "ConfigurationData".
		return toStringProperties("ConfigurationData", false, WITHOUT_CONVERTER);
	}

	/**
	 * Entries are added in the order below. Nested objects and the log configuration use their own
	 * converters, and testParticipants is added as a list. The deprecated environmentName is not
	 * listed, so it does not appear in the rendered properties.
	 */
	@Override
	public StringableConfiguration.PropConvertList createPropConverters() {
		StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
		propConverts.putSimpleProperty("customerId", customerId);
		propConverts.add(new BuildSessionSettings.BuildSessionSettingsPropValueConverter("buildSessionSettings", buildSessionSettings));
		propConverts.putSimpleProperty("moduleName", moduleName);
		propConverts.putSimpleProperty("server", server);
		propConverts.putSimpleProperty("proxy", proxy);
		propConverts.putSimpleProperty("token", token);
		propConverts.putSimpleProperty("interval", interval);
		propConverts.putSimpleProperty("maxItemsInQueue", maxItemsInQueue);
		propConverts.putSimpleProperty("classLoadersExcluded", classLoadersExcluded);
		propConverts.putSimpleProperty("labId", labId);
		propConverts.putSimpleProperty("testStage", testStage);
		propConverts.putSimpleProperty("testExecutionId", testExecutionId);
		propConverts.putSimpleProperty("testExecutionIdStage", testExecutionIdStage);
		propConverts.add(new FeaturesDataPropValueConverter("featuresData", featuresData));
		propConverts.putSimplePropList("testParticipants", testParticipants);
		propConverts.putSimpleProperty("footprintsChunkSize", footprintsChunkSize);
		propConverts.putSimpleProperty("getActiveExecutionInterval", getActiveExecutionInterval);
		propConverts.putSimpleProperty("pathToMetaJson", pathToMetaJson);
		propConverts.putSimpleProperty("logsUrl", logsUrl);
		propConverts.putSimpleProperty("jarToExclude", jarToExclude);
		propConverts.putSimpleProperty("executedByPlugin", executedByPlugin);
		// The footprint settings are rendered by their own converter rather than as the flat
		// setters above, so the values show in stored milliseconds.
		propConverts.add(new FootprintsSettings.FootprintsSesstingsPropValueConverter("footprintsSettings", footprintsSettings));
		propConverts.add(new LogConfigurationPropValueConverter("logConfiguration", logConfiguration));
		propConverts.add(new DebugSettings.DebugSettingsPropValueConverter("debugSettings", debugSettings));
		propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
		return propConverts;
	}

}
