/*
 * Copies sl.* JVM system properties into a ConfigurationData supplied by the caller, changing it
 * in place. The static entry point binds a short-lived reader to that object and runs read().
 * read() sets the top-level fields, then fills the nested build-session, features, debug, TIA and
 * footprints settings objects obtained from the config's getters. Most properties are applied only
 * when present: strings must be non-empty and Boolean/Integer values non-null, so whatever the
 * config already holds acts as the default. A few settings also accept an alternate, older
 * property name as a fallback.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.BuildSessionSettings;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.DebugSettings;
import io.velradex.onpremise.agents.java.footprints.config.FeaturesData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

/**
 * Reads Velradex SystemProperties into a {@link ConfigurationData} instance
 */
public class ConfigSysPropertiesReader {

    /**
     * Target object that every read step writes into; set once by the constructor and never
     * replaced.
     */
    private ConfigurationData config;

    /**
     * Single public entry point; the instance exists only to hold the target during one pass, so
     * callers never see it.
     */
    public static void read(ConfigurationData config) {
        new ConfigSysPropertiesReader(config).read();
    }

    private ConfigSysPropertiesReader(ConfigurationData config) {
        this.config = config;
    }

    /**
     * The nested read* calls rely on the config's getters returning non-null settings objects,
     * because each one dereferences the result immediately.
     */
    private void read() {
        Boolean enabled;
        String str;

        // The object form of the Boolean distinguishes "not set" (null) from false, so an absent
        // sl.enabled keeps the current value instead of forcing false.
        if ((enabled = SystemPropertiesHelper.getBoolObjectProperty("sl.enabled")) != null) {
            config.setEnabled(enabled);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.customerId"))) {
            config.setCustomerId(str);
        }

        // The token may come either inline or from a file property; ArgumentFileReader.resolve
        // chooses between the two, and only a non-empty result replaces the existing token.
        if (StringUtils.isNotEmpty(str = ArgumentFileReader.resolve(getProperty("sl.token"), getProperty("sl.tokenFile")))) {
            config.setToken(str);
        }

        // Build-session fields (app name, session id, build, branch, includes/excludes) live in a
        // nested object, so they are read by a separate helper.
        readBuildSessionSettings();

        if (StringUtils.isNotEmpty(str = getProperty("sl.server"))) {
            config.setServer(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.proxy"))) {
            config.setProxy(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.moduleName"))) {
            config.setModuleName(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.environmentName"))) {
            config.setEnvironmentName(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.labId"))) {
            config.setLabId(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.testStage"))) {
            config.setTestStage(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.testExecutionId"))) {
            config.setTestExecutionId(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.testExecutionIdStage"))) {
            config.setTestExecutionIdStage(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.classLoadersExcluded"))) {
            config.setClassLoadersExcluded(str);
        }

        Integer interval;
        // A null result leaves the existing interval unchanged; it is stored as given, with no
        // unit conversion, unlike the footprints intervals below.
        if ((interval = SystemPropertiesHelper.getIntObjectProperty("sl.interval")) != null) {
            config.setInterval(interval);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.pathToMetaJson"))) {
            config.setPathToMetaJson(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.logsUrl"))) {
            config.setLogsUrl(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.jarToExclude"))) {
            config.setJarToExclude(str);
        }

        Boolean executedByPlugin;
        // Applied only when present, so a config prepared beforehand keeps its own flag when the
        // property is absent.
        if ((executedByPlugin = SystemPropertiesHelper.getBoolObjectProperty("sl.executedByPlugin")) != null) {
            config.setExecutedByPlugin(executedByPlugin);
        }

        // The order of these calls matters only where two steps touch the same setting; each
        // writes to a different nested object.
        readFeaturesData();
        readDebugSettings();
        readTiaSettings();
        readFootprintsSettings();
    }

    /**
     * Thin wrapper so every string lookup in this class goes through SystemPropertiesHelper in one
     * place.
     */
    protected static String getProperty(String slPropertyName) {
        return SystemPropertiesHelper.getProperty(slPropertyName);
    }

    /*
     * Read build session settings from system properties
     */
    private void readBuildSessionSettings() {
        // Changes go straight into the config's own BuildSessionSettings instance; nothing is
        // written back afterwards.
        BuildSessionSettings buildSessionSettings = config.getBuildSessionSettings();
        String str;

        if (StringUtils.isNotEmpty(str = getProperty("sl.appName"))) {
            buildSessionSettings.setAppName(str);
        }

        // Same inline-or-file resolution as the token; an empty result keeps any session id
        // already set.
        str = ArgumentFileReader.resolve(getProperty("sl.buildSessionId"), getProperty("sl.buildSessionIdFile"));
        if (StringUtils.isNotEmpty(str)) {
            buildSessionSettings.setBuildSessionId(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.buildName"))) {
            buildSessionSettings.setBuildName(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.branchName"))) {
            buildSessionSettings.setBranchName(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.includes"))) {
            buildSessionSettings.setIncludes(str);
        }

        if (StringUtils.isNotEmpty(str = getProperty("sl.excludes"))) {
            // Excludes go through mergeExcludes, while includes at the step above go through a
            // plain setter.
            buildSessionSettings.mergeExcludes(str);
        }
    }

    private void readDebugSettings() {
        // Writes into the config's DebugSettings instance in place.
        DebugSettings debugSettings = config.getDebugSettings();
        Boolean boolValue;

        if ((boolValue = SystemPropertiesHelper.getBoolObjectProperty("sl.debug.dumpInstrumentedClass")) != null) {
            debugSettings.setShowBytecodeAfterInstrumentation(true);
        }

        // These two are assigned without a presence check, so whatever the helper returns for a
        // missing property replaces the existing value.
        debugSettings.setExcludedClassMethods(SystemPropertiesHelper.getStrProperty("sl.debug.classMethodsExcluded"));
        debugSettings.setIncludedClassesLoadingStackTrace(SystemPropertiesHelper.getStrProperty("sl.debug.classesLoadingStackTrace"));
    }

    private void readTiaSettings() {

        // Writes into the config's TiaSettings instance in place.
        TiaSettings tiaSettings = config.getTiaSettings();
        Boolean useModuleName;
        Integer intValue;

        // Disabled flag and input file are assigned unconditionally, unlike the guarded numeric
        // and boolean settings that follow.
        tiaSettings.setDisabled(SystemPropertiesHelper.getBoolProperty("sl.tia.disabled"));
        tiaSettings.setInputFile(SystemPropertiesHelper.getStrProperty("sl.tia.inputFile"));

        // Each TIA integer is applied only when non-null, so unset properties keep the defaults
        // already in TiaSettings.
        if ((intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.pollingIntervalSec")) != null) {
            tiaSettings.setPollingIntervalSec(intValue);
        }
        if ((intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.pollingTimeoutSec")) != null) {
            tiaSettings.setPollingTimeoutSec(intValue);
        }
        if ((intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.excludedTestsLogsMax")) != null) {
            tiaSettings.setExcludedTestsLogsMax(intValue);
        }
        if ((useModuleName = SystemPropertiesHelper.getBoolObjectProperty("sl.tia.useModuleName")) != null) {
            tiaSettings.setUseModuleName(useModuleName);
        }
    }

    private void readFootprintsSettings() {
        // Values given in seconds are converted to milliseconds before storing; buffer threshold
        // and boolean flags are stored as given.
        FootprintsSettings settings = config.getFootprintsSettings();
        Integer intObj = null;
        Boolean boolObj = null;
        if ((intObj = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsBufferThresholdMb")) != null) {
            settings.setFootprintsBufferThresholdMb(intObj);
        }
        // Example: sl.footprintsCollectIntervalSecs=10 stores 10 × MILLIS_IN_SEC as the collect
        // interval in milliseconds.
        if ((intObj = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsCollectIntervalSecs")) != null) {
            settings.setFootprintsCollectIntervalMS(intObj * ConfigurationData.MILLIS_IN_SEC);
        }
        if ((intObj = SystemPropertiesHelper.getIntObjectProperty("sl.executionQueryIntervalSecs")) != null) {
            settings.setExecutionQueryIntervalMS(intObj * ConfigurationData.MILLIS_IN_SEC);
        }
        if ((intObj = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsSendIntervalSecs")) != null) {
            settings.setFootprintsSendIntervalMS(intObj * ConfigurationData.MILLIS_IN_SEC);
        }
        if ((intObj = SystemPropertiesHelper.getIntObjectProperty("sl.executionQueryIntervalSecs")) != null) {
            settings.setExecutionQueryIntervalMS(intObj * ConfigurationData.MILLIS_IN_SEC);
        }
        if ((boolObj = SystemPropertiesHelper.getBoolObjectProperty("sl.footprintsEnableV6")) != null) {
            settings.setFootprintsEnableV6(boolObj);
        }
        // The current name wins; the older sl.featuresData name is consulted only when the current
        // one yields null.
        if ((boolObj = readPropertyWithDeprecatedName("sl.sendFootprints", "sl.featuresData.sendFootprints")) != null) {
            settings.setSendFootprints(boolObj);
        }
        if ((boolObj = readPropertyWithDeprecatedName("sl.sendInitFootprints", "sl.featuresData.sendInitFootprints")) != null) {
            settings.setSendInitFootprints(boolObj);
        }
        // sl.useInitialColor is accepted as the alternate name for the anonymous-execution flag.
        if ((boolObj = readPropertyWithDeprecatedName("sl.anonymousExecution", "sl.useInitialColor")) != null) {
            settings.setAnonymousExecution(boolObj);
        }
    }

    /**
     * Returns the current name's value if non-null, else the deprecated name's value, else null.
     * Example: sl.sendInitFootprints unset and sl.featuresData.sendInitFootprints=true gives true;
     * if both are set, the current name's value is used.
     */
    private Boolean readPropertyWithDeprecatedName(String currentName, String deprecatedName) {
        Boolean boolObj;

        if ((boolObj = SystemPropertiesHelper.getBoolObjectProperty(currentName)) == null) {
            boolObj = SystemPropertiesHelper.getBoolObjectProperty(deprecatedName);
        }
        return boolObj;
    }

    private void readFeaturesData() {
        // Every feature flag here follows the same rule: set only when the Boolean property is
        // present, otherwise the existing FeaturesData value stays.
        FeaturesData featuresData = config.getFeaturesData();
        Boolean value;

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJMeterListener")) != null) {
            featuresData.setAddJMeterListener(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJavaUrl")) != null) {
            featuresData.setEnableJavaUrl(value);
        }

        // sendFootprintsByTimer falls back to sl.featuresData.sendPartialFootprints when its own
        // property yields null, mirroring readPropertyWithDeprecatedName.
        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendFootprintsByTimer")) == null) {
            value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendPartialFootprints");
        }

        // Checked separately because value may come from either of the two property names above.
        if (value != null) {
            featuresData.setSendFootprintsByTimer(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendTestEvents")) != null) {
            featuresData.setSendTestEvents(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableRabbitMQ")) != null) {
            featuresData.setEnableRabbitMQ(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestParticipantNotifier")) != null) {
            featuresData.setEnableTestParticipantNotifier(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheMinimalHttpClient")) != null) {
            featuresData.setEnableApacheMinimalHttpClient(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheInternalHttpClient")) != null) {
            featuresData.setEnableApacheInternalHttpClient(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheAbstractHttpClient")) != null) {
            featuresData.setEnableApacheAbstractHttpClient(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSpring")) != null) {
            featuresData.setEnableSpring(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableNetty")) != null) {
            featuresData.setEnableNetty(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJetty")) != null) {
            featuresData.setEnableJetty(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJersey")) != null) {
            featuresData.setEnableJersey(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableAmazonSQS")) != null) {
            featuresData.setEnableAmazonSQS(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpEvents")) != null) {
            featuresData.setDumpEvents(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpFootprints")) != null) {
            featuresData.setDumpFootprints(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests")) != null) {
            featuresData.setCompressRequests(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addDefaultExceptionHandler")) != null) {
            featuresData.setAddDefaultExceptionHandler(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableHttpColoring")) != null) {
            featuresData.setEnableHttpColoring(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableQueuesColoring")) != null) {
            featuresData.setEnableQueuesColoring(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreClassFormatExceptions")) != null) {
            featuresData.setIgnoreClassFormatExceptions(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.shutdownOnSurefireExit")) != null) {
            featuresData.setShutdownOnSurefireExit(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.logClassSource")) != null) {
            featuresData.setLogClassSource(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableBranchCoverage")) != null) {
            featuresData.setEnableBranchCoverage(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableLineCoverage")) != null) {
            featuresData.setEnableLineCoverage(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableCodeCoverage")) != null) {
            featuresData.setEnableCodeCoverage(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableProcessColoring")) != null) {
            featuresData.setEnableProcessColoring(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestFrameworksIntegration")) != null) {
            featuresData.setEnableTestFrameworksIntegration(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSeleniumColoring")) != null) {
            featuresData.setEnableSeleniumColoring(value);
        }

        if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreAutoGeneratedMethods")) != null) {
            featuresData.setIgnoreAutoGeneratedMethods(value);
        }
    }
}
