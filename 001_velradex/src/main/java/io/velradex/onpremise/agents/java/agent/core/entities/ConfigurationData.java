/*
 * Holds the agent's settings as a bean built for Jackson mapping. The no-argument constructor sets
 * defaults, and a setter replaces a default only when it is called. The annotation makes unknown
 * input properties be ignored rather than fail the mapping. Most accessors just read or write a
 * field, but two derive values: getIncludes builds an include pattern from instrumentedPackages
 * the first time it is read, and setTestStage also writes the deprecated environmentName. toString
 * lists the fields for logging.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.logging.LogConfiguration;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationData {
    private String customerId;
    private String appName;
    private String moduleName;
    private String uniqueModuleId;
    private String server;
    private String proxy;
    private String token;
    /**
     * Wrapper types throughout let any setting be null. For the Integer and Boolean fields, a
     * caller that unboxes a null value into int or boolean gets a NullPointerException.
     */
    private Integer interval;
    private Integer maxItemsInQueue;
    /**
     * A comma-separated list of patterns. While it is null, getIncludes fills it in from
     * instrumentedPackages; a value set through setIncludes takes precedence.
     */
    private String includes;
    /**
     * The default is five comma-separated class-name patterns, each wrapped in * wildcards, set in
     * the constructor.
     */
    private String excludes;
    private String classLoadersExcluded;
    /**
     * Defaults to "Unit Tests". setTestStage overwrites it, but setEnvironmentName leaves
     * testStage untouched, so the two can differ.
     */
    @Deprecated
    private String environmentName;
    private String labId;
    private String testStage;
    private String buildSessionId;
    private Boolean enabled;
    private MockData mock;
    private String buildName;
    private String branchName;
    /**
     * The only field given an object at its declaration, so getFeaturesData returns non-null
     * unless setFeaturesData(null) has been called.
     */
    private FeaturesData featuresData = new FeaturesData();
    private Boolean showBytecodeAfterInstrumentation;
    private Boolean showBytecodeBeforeInstrumentation;
    private List<String> instrumentedPackages;
    private List<ParticipantInfo> testParticipants;
    private String initialColor;
    private Boolean useInitialColor;
    /**
     * Defaults to 1024 * 1024 * 100 = 104857600, set in the constructor.
     */
    private Integer footprintsChunkSize;
    private Integer endTestSupportInterval;
    private Integer configurationServicesConnectTimeout;
    private Integer configurationServiceReadTimeout;
    private String pathToMetaJson;
    private String logsUrl;
    private String jarToExclude;

    /**
     * Public and static, so every instance shares it; the constructor copies it into initialColor
     * as the default.
     */
    public static String ANONYMOUS_FOOTPRINTS_COLOR = "00000000-0000-0000-0000-000000000000/__init";

    /**
     * Only the fields assigned here get defaults. The others, such as customerId, server, token,
     * includes, testStage, mock and instrumentedPackages, stay null until their setters are
     * called.
     */
    public ConfigurationData() {
        excludes = "*FastClassByGuice*, *ByCGLIB*, *EnhancerByMockitoWithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*";
        classLoadersExcluded = "org.powermock.core.classloader.MockClassLoader";
        maxItemsInQueue = 1000;
        environmentName = "Unit Tests";
        interval = 10000;
        enabled = true;
        // initialColor and useInitialColor start as a pair: the shared anonymous color and true.
        initialColor = ANONYMOUS_FOOTPRINTS_COLOR;
        useInitialColor = true;
        // 1024 * 1024 * 100 is 104857600, well within int range.
        footprintsChunkSize = 1024 * 1024 * 100;
        endTestSupportInterval = 30000;
        showBytecodeAfterInstrumentation = false;
        showBytecodeBeforeInstrumentation = false;
        configurationServicesConnectTimeout = 10000;
        configurationServiceReadTimeout = 20000;
    }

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

    public String getUniqueModuleId() {
        return uniqueModuleId;
    }

    public void setUniqueModuleId(String uniqueModuleId) {
        this.uniqueModuleId = uniqueModuleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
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

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    /**
     * Returns the wrapper, default true. If it was set to null, a caller testing it as a boolean
     * throws.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public MockData getMock() {
        return mock;
    }

    public void setMock(MockData mock) {
        this.mock = mock;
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
     * Replaces the default instance. Passing null makes getFeaturesData return null, and toString
     * then prints featuresData=null.
     */
    public void setFeaturesData(FeaturesData featuresData) {
        this.featuresData = featuresData;
    }

    public Boolean isShowBytecodeAfterInstrumentation() {
        return showBytecodeAfterInstrumentation;
    }

    public void setShowBytecodeAfterInstrumentation(Boolean showBytecodeAfterInstrumentation) {
        this.showBytecodeAfterInstrumentation = showBytecodeAfterInstrumentation;
    }

    public Boolean isShowBytecodeBeforeInstrumentation() {
        return showBytecodeBeforeInstrumentation;
    }

    public void setShowBytecodeBeforeInstrumentation(Boolean showBytecodeBeforeInstrumentation) {
        this.showBytecodeBeforeInstrumentation = showBytecodeBeforeInstrumentation;
    }

    public List<String> getInstrumentedPackages() {
        return instrumentedPackages;
    }

    /**
     * Affects getIncludes only while includes is still null; once the pattern has been derived, a
     * new package list is not picked up.
     */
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

    public String getPathToMetaJson() {
        return pathToMetaJson;
    }

    public void setPathToMetaJson(String pathToMetaJson) {
        this.pathToMetaJson = pathToMetaJson;
    }

    /**
     * Derives includes lazily, only when it is null and instrumentedPackages is set. Each package
     * gets "*," appended and the last comma is dropped, so ["com.a", "org.b"] gives
     * "com.a*,org.b*". The result is stored in the field, so later reads return it unchanged. To
     * rebuild it from a new package list, call setIncludes(null) first. If both fields are null,
     * this returns null.
     */
    public String getIncludes() {
        if (includes == null && instrumentedPackages != null) {
            includes = "";
            for (String instrumentedPackage: instrumentedPackages) {
                includes+=instrumentedPackage + "*,";
            }
            // Guards the trim: an empty package list leaves includes as "", which has no trailing
            // comma, so the result stays "".
            if (includes.endsWith(",")) {
                includes = includes.substring(0, includes.length()-1);
            }
        }

        return includes;
    }

    public void setIncludes(String includes) {
        this.includes = includes;
    }

    public Integer getEndTestSupportInterval() {
        return endTestSupportInterval;
    }

    public void setEndTestSupportInterval(Integer endTestSupportInterval) {
        this.endTestSupportInterval = endTestSupportInterval;
    }

    public Integer getFootprintsChunkSize() {
        return footprintsChunkSize;
    }

    public void setFootprintsChunkSize(Integer footprintsChunkSize) {
        this.footprintsChunkSize = footprintsChunkSize;
    }

    /**
     * Not backed by a field; it delegates to LogConfiguration.getInstance() on each call, and this
     * class has no matching setter.
     */
    public LogConfiguration getLogConfiguration() {
        return LogConfiguration.getInstance();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    /**
     * Defaults to true in the constructor, paired with initialColor.
     */
    public Boolean getUseInitialColor() {
        return useInitialColor;
    }

    public void setUseInitialColor(Boolean useInitialColor) {
        this.useInitialColor = useInitialColor;
    }

    public String getLabId() {
        return labId;
    }

    public void setLabId(String labId) {
        this.labId = labId;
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

    public String getTestStage() {
        return testStage;
    }

    public void setTestStage(String testStage) {
        this.environmentName = testStage; // keeps the deprecated environmentName in sync
        this.testStage = testStage;
    }

    public String getBuildSessionId() {
        return buildSessionId;
    }

    /**
     * A plain setter; unlike setTestStage, it writes only its own field.
     */
    public void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    /**
     * Prints the includes field as stored, not getIncludes(), so it shows null until getIncludes
     * has derived the pattern. Nested values such as mock, featuresData and testParticipants
     * appear through their own toString.
     */
    @Override
    public String toString() {
        // The token value is masked, so this string does not expose it wherever it is logged.
        return "ConfigurationData{" +
                "customerId='" + customerId + '\'' +
                ", appName='" + appName + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", uniqueModuleId='" + uniqueModuleId + '\'' +
                ", server='" + server + '\'' +
                ", proxy='" + proxy + '\'' +
                ", token='" + (token == null ? null : "****") + '\'' +
                ", interval=" + interval +
                ", maxItemsInQueue=" + maxItemsInQueue +
                ", includes='" + includes + '\'' +
                ", excludes='" + excludes + '\'' +
                ", classLoadersExcluded='" + classLoadersExcluded + '\'' +
                ", environmentName='" + environmentName + '\'' +
                ", labId='" + labId + '\'' +
                ", testStage='" + testStage + '\'' +
                ", enabled=" + enabled +
                ", mock=" + mock +
                ", buildName='" + buildName + '\'' +
                ", branchName='" + branchName + '\'' +
                ", featuresData=" + featuresData +
                ", showBytecodeAfterInstrumentation=" + showBytecodeAfterInstrumentation +
                ", instrumentedPackages=" + instrumentedPackages +
                ", testParticipants=" + testParticipants +
                ", initialColor='" + initialColor + '\'' +
                ", useInitialColor=" + useInitialColor +
                ", footprintsChunkSize=" + footprintsChunkSize +
                ", endTestSupportInterval=" + endTestSupportInterval +
                ", configurationServicesConnectTimeout=" + configurationServicesConnectTimeout +
                ", configurationServiceReadTimeout=" + configurationServiceReadTimeout +
                ", pathToMetaJson='" + pathToMetaJson + '\'' +
                ", logsUrl='" + logsUrl + '\'' +
                ", jarToExclude='" + jarToExclude + '\'' +
                '}';
    }
}
