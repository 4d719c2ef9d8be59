/*
 * Holds the test listener agent's settings: identity, server connection, class include and exclude
 * patterns, test stage, timing and size limits, plus nested features, log and debug settings. The
 * no-argument constructor fills defaults, so a JSON document that leaves out a key keeps the
 * default value. getIncludes can derive the include patterns from the deprecated package list on
 * first call and cache them. setTestStage also writes the deprecated environment name.
 * createPropConverters lists the properties one by one, with dedicated converters for the nested
 * objects.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.logs.config.LogConfiguration;
import io.velradex.onpremise.agents.logs.config.LogConfigurationPropValueConverter;
import lombok.Data;

import java.util.List;

/**
 * Unknown JSON keys are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationData extends SLAgentConfiguration {
    private String customerId;
    private String appName;
    private String moduleName;
    private String uniqueModuleId;

    private String server;
    private String proxy;
    private String token;
    private Integer interval;
    private Integer maxItemsInQueue;
    private String includes;
    private String excludes;
    private String classLoadersExcluded;

    /**
     * Written both by its own setter and by setTestStage. Its own setter never touches testStage,
     * so the two only stay in step when testStage is the one set.
     */
    @Deprecated
    private String environmentName;
    private String labId;
    private String testStage;

    private String testExecutionId;
    private String buildSessionId;
    private Boolean enabled;
    private String buildName;
    private String branchName;
    private FeaturesData featuresData;

    /**
     * Read only by getIncludes, and only while includes is still null.
     */
    @Deprecated
    private List<String> instrumentedPackages;

    private List<ParticipantInfo> testParticipants;
    private String initialColor;
    private Boolean useInitialColor;
    private Integer footprintsChunkSize;
    private Integer endTestSupportInterval;
    private Integer configurationServicesConnectTimeout;
    private Integer configurationServiceReadTimeout;
    private String pathToMetaJson;
    private String logsUrl;
    private String jarToExclude;
    /**
     * Taken from LogbackConfigurator when each instance is constructed, so every new instance
     * starts from the logging setup current at that moment.
     */
    private LogConfiguration logConfiguration = LogbackConfigurator.getLogConfiguration();
    /**
     * No setter exists in this class. The four debug getters dereference it without a null check,
     * so it must stay non-null.
     */
    private DebugSettings debugSettings = new DebugSettings();

    public ConfigurationData() {
        featuresData = new FeaturesData();
        // A comma-separated list of wildcard patterns. mergeExcludes appends to this default
        // rather than replacing it.
        excludes = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";
        classLoadersExcluded = "org.powermock.core.classloader.MockClassLoader";
        maxItemsInQueue = 1000;
        // testStage stays null by default, so until setTestStage is called, getEnvironmentName and
        // getTestStage return different values.
        environmentName = "Unit Tests";
        interval = 10000;
        enabled = true;
        initialColor = "00000000-0000-0000-0000-000000000000/__init";
        useInitialColor = true;
        // 100 * 1024 * 1024 = 104,857,600, well inside int range.
        footprintsChunkSize = 100 * 1024 * 1024;
        // 30 * 1000 = 30,000.
        endTestSupportInterval = 30 * 1000;
        configurationServicesConnectTimeout = 10000;
        configurationServiceReadTimeout = 20000;
    }

    /** Add to config excludes propr */
    public void mergeExcludes(String additionalExcludes){
        // A null or empty argument leaves excludes unchanged.
        if(!StringUtils.isNullOrEmpty(additionalExcludes)) {
            // Appends with a bare comma and no space, unlike the ", " separators in the default.
            // For example, the default plus "*Foo*" ends in "*MockitoMock*,*Foo*". A null or empty
            // current value is simply replaced.
            if(StringUtils.isNotEmpty(excludes)) {
                excludes += ","+additionalExcludes;
            } else {
                excludes = additionalExcludes;
            }
        }
    }

    /**
     * Returns the same field as getEnabled. The value is null if setEnabled(null) was called, and
     * a caller unboxing it would then throw.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public String getIncludes() {
        // Derives includes only when no explicit value exists. The result is stored back into
        // includes, so later changes to instrumentedPackages are not seen unless setIncludes(null)
        // is called first. For example, ["com.a", "org.b"] builds "com.a*,org.b*," and the trim
        // below makes it "com.a*,org.b*". An empty list yields "", not null.
        if(includes == null && instrumentedPackages!=null) {
            includes = "";
            for(String _instrumentedPackage : instrumentedPackages) {
                includes+= (_instrumentedPackage + "*,");
            }
            // Drops the trailing comma left by the loop. When the list is empty there is none, and
            // the string stays "".
            if(includes.endsWith(",")) {
                includes = includes.substring(0, includes.length()-1);
            }
        }
        return includes;
    }

    public void setTestStage(String testStage) {
        // keeps the deprecated environmentName in sync with testStage
        this.environmentName = testStage;
        this.testStage = testStage;
    }

    /**
     * Defaults to false via DebugSettings. It returns null only if that flag was explicitly set to
     * null.
     */
    public Boolean isShowBytecodeAfterInstrumentation() {
        return debugSettings.showBytecodeAfterInstrumentation;
    }

    public Boolean isShowBytecodeBeforeInstrumentation() {
        return debugSettings.showBytecodeBeforeInstrumentation;
    }

    public String getIncludedClassesLoadingStackTrace() {
       return debugSettings.includedClassesLoadingStackTrace;
    }

    /**
     * Reads DebugSettings.excludedClassMethods even though the getter name differs.
     */
    public String getExcludesClassesMethods() {
        return debugSettings.excludedClassMethods;
    }

    @Override
    public String toString() {
        // Delegates formatting to the inherited toStringProperties, labelled with this class's
        // name.
        return toStringProperties("ConfigurationData", false, WITHOUT_CONVERTER);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Entries are added in a fixed order, one per property. Plain values use
        // putSimpleProperty, the participant list uses putSimplePropList, and the three nested
        // objects get their own converter classes.
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        propConverts.putSimpleProperty("customerId", this.customerId);
        propConverts.putSimpleProperty("appName", this.appName);
        propConverts.putSimpleProperty("moduleName", this.moduleName);
        propConverts.putSimpleProperty("uniqueModuleId", this.uniqueModuleId);
        propConverts.putSimpleProperty("server", this.server);
        propConverts.putSimpleProperty("proxy", this.proxy);
        propConverts.putSimpleProperty("token", this.token);
        propConverts.putSimpleProperty("interval", this.interval);
        propConverts.putSimpleProperty("maxItemsInQueue", this.maxItemsInQueue);
        // Reads the field, not getIncludes(). A value derived from instrumentedPackages therefore
        // appears here only after getIncludes has run once.
        propConverts.putSimpleProperty("includes", this.includes);
        propConverts.putSimpleProperty("excludes", this.excludes);
        propConverts.putSimpleProperty("classLoadersExcluded", this.classLoadersExcluded);
        propConverts.putSimpleProperty("labId", this.labId);
        propConverts.putSimpleProperty("testStage", this.testStage);
        propConverts.putSimpleProperty("testExecutionId", this.testExecutionId);
        propConverts.putSimpleProperty("buildSessionId", this.buildSessionId);
        // featuresData is non-null from the constructor, but setFeaturesData can replace it with
        // null.
        propConverts.add(new FeaturesDataPropValueConverter("featuresData", this.featuresData));
        propConverts.putSimplePropList("testParticipants", this.testParticipants);
        propConverts.putSimpleProperty("initialColor", this.initialColor);
        propConverts.putSimpleProperty("useInitialColor", this.useInitialColor);
        propConverts.putSimpleProperty("footprintsChunkSize", this.footprintsChunkSize);
        propConverts.putSimpleProperty("endTestSupportInterval", this.endTestSupportInterval);
        propConverts.putSimpleProperty("configurationServicesConnectTimeout", this.configurationServicesConnectTimeout);
        propConverts.putSimpleProperty("configurationServiceReadTimeout", this.configurationServiceReadTimeout);
        propConverts.putSimpleProperty("pathToMetaJson", this.pathToMetaJson);
        propConverts.putSimpleProperty("logsUrl", this.logsUrl);
        propConverts.putSimpleProperty("jarToExclude", this.jarToExclude);
        // Same instance that getLogConfiguration returns, so later changes to it are reflected.
        propConverts.add(new LogConfigurationPropValueConverter("logConfiguration", this.logConfiguration));
        // Nested debug flags are rendered through their own converter, not as a plain value.
        propConverts.add(new DebugSettingsPropValueConverter("debugSettings", this.debugSettings));

        return propConverts;
    }

/*** setters and getters**/

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getUniqueModuleId() {
        return uniqueModuleId;
    }

    public void setUniqueModuleId(String uniqueModuleId) {
        this.uniqueModuleId = uniqueModuleId;
    }

    /**
     * Overrides the SLAgentConfiguration accessor, so the base class reads the server through this
     * field. getProxy, getToken and getBuildSessionId below follow the same pattern.
     */
    @Override
    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Integer getMaxItemsInQueue() {
        return maxItemsInQueue;
    }

    public void setMaxItemsInQueue(Integer maxItemsInQueue) {
        this.maxItemsInQueue = maxItemsInQueue;
    }

    /**
     * An explicit value takes precedence over the derivation in getIncludes. Passing null lets
     * getIncludes rebuild includes from instrumentedPackages on its next call.
     */
    public void setIncludes(String includes) {
        this.includes = includes;
    }

    public String getExcludes() {
        return excludes;
    }

    public void setExcludes(String excludes) {
        this.excludes = excludes;
    }

    public String getClassLoadersExcluded() {
        return classLoadersExcluded;
    }

    public void setClassLoadersExcluded(String classLoadersExcluded) {
        this.classLoadersExcluded = classLoadersExcluded;
    }

    @Deprecated
    public String getEnvironmentName() {
        return environmentName;
    }

    /**
     * Changes only environmentName. testStage keeps its previous value.
     */
    @Deprecated
    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getLabId() {
        return labId;
    }

    public void setLabId(String labId) {
        this.labId = labId;
    }

    /**
     * Set only through setTestStage, which also updates environmentName.
     */
    public String getTestStage() {
        return testStage;
    }

    public String getTestExecutionId() {
        return testExecutionId;
    }

    public void setTestExecutionId(String testExecutionId) {
        this.testExecutionId = testExecutionId;
    }

    @Override
    public String getBuildSessionId() {
        return buildSessionId;
    }

    public void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    /**
     * Same field as isEnabled. Both accessors exist, and either may be used.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public FeaturesData getFeaturesData() {
        return featuresData;
    }

    /**
     * Accepts null, which would then reach FeaturesDataPropValueConverter in createPropConverters.
     */
    public void setFeaturesData(FeaturesData featuresData) {
        this.featuresData = featuresData;
    }

    @Deprecated
    public List<String> getInstrumentedPackages() {
        return instrumentedPackages;
    }

    @Deprecated
    public void setInstrumentedPackages(List<String> instrumentedPackages) {
        this.instrumentedPackages = instrumentedPackages;
    }

    public List<ParticipantInfo> getTestParticipants() {
        return testParticipants;
    }

    public void setTestParticipants(List<ParticipantInfo> testParticipants) {
        this.testParticipants = testParticipants;
    }

    public String getInitialColor() {
        return initialColor;
    }

    public void setInitialColor(String initialColor) {
        this.initialColor = initialColor;
    }

    public Boolean getUseInitialColor() {
        return useInitialColor;
    }

    public void setUseInitialColor(Boolean useInitialColor) {
        this.useInitialColor = useInitialColor;
    }

    public Integer getFootprintsChunkSize() {
        return footprintsChunkSize;
    }

    public void setFootprintsChunkSize(Integer footprintsChunkSize) {
        this.footprintsChunkSize = footprintsChunkSize;
    }

    public Integer getEndTestSupportInterval() {
        return endTestSupportInterval;
    }

    public void setEndTestSupportInterval(Integer endTestSupportInterval) {
        this.endTestSupportInterval = endTestSupportInterval;
    }

    public Integer getConfigurationServicesConnectTimeout() {
        return configurationServicesConnectTimeout;
    }

    public void setConfigurationServicesConnectTimeout(Integer configurationServicesConnectTimeout) {
        this.configurationServicesConnectTimeout = configurationServicesConnectTimeout;
    }

    public Integer getConfigurationServiceReadTimeout() {
        return configurationServiceReadTimeout;
    }

    public void setConfigurationServiceReadTimeout(Integer configurationServiceReadTimeout) {
        this.configurationServiceReadTimeout = configurationServiceReadTimeout;
    }

    public String getPathToMetaJson() {
        return pathToMetaJson;
    }

    public void setPathToMetaJson(String pathToMetaJson) {
        this.pathToMetaJson = pathToMetaJson;
    }

    public String getLogsUrl() {
        return logsUrl;
    }

    public void setLogsUrl(String logsUrl) {
        this.logsUrl = logsUrl;
    }

    public String getJarToExclude() {
        return jarToExclude;
    }

    public void setJarToExclude(String jarToExclude) {
        this.jarToExclude = jarToExclude;
    }

    public LogConfiguration getLogConfiguration() {
        return logConfiguration;
    }

    public void setLogConfiguration(LogConfiguration logConfiguration) {
        this.logConfiguration = logConfiguration;
    }

    /**
     * Returns the live nested object. Callers adjust debug flags through it because this class has
     * no setDebugSettings.
     */
    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    @Data
    public static class DebugSettings {
        /**
         * Both bytecode flags start as false so the outer isShowBytecode getters return false
         * rather than null by default.
         */
        private Boolean showBytecodeAfterInstrumentation = false;
        private Boolean showBytecodeBeforeInstrumentation = false;
        /**
         * Left null unless configured; the outer getIncludedClassesLoadingStackTrace returns it
         * unchanged.
         */
        private String includedClassesLoadingStackTrace;
        private String excludedClassMethods;

        public Boolean getShowBytecodeAfterInstrumentation() {
            return showBytecodeAfterInstrumentation;
        }

        public Boolean getShowBytecodeBeforeInstrumentation() {
            return showBytecodeBeforeInstrumentation;
        }

        public String getIncludedClassesLoadingStackTrace() {
            return includedClassesLoadingStackTrace;
        }

        public String getExcludedClassMethods() {
            return excludedClassMethods;
        }

        public void setShowBytecodeAfterInstrumentation(Boolean showBytecodeAfterInstrumentation) {
            this.showBytecodeAfterInstrumentation = showBytecodeAfterInstrumentation;
        }

        public void setShowBytecodeBeforeInstrumentation(Boolean showBytecodeBeforeInstrumentation) {
            this.showBytecodeBeforeInstrumentation = showBytecodeBeforeInstrumentation;
        }

        public void setIncludedClassesLoadingStackTrace(String includedClassesLoadingStackTrace) {
            this.includedClassesLoadingStackTrace = includedClassesLoadingStackTrace;
        }

        public void setExcludedClassMethods(String excludedClassMethods) {
            this.excludedClassMethods = excludedClassMethods;
        }
    }
}
