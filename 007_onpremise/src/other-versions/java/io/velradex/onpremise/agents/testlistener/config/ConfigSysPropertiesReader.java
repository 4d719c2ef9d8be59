/*
 * Overlays JVM system properties onto a TestListenerConfiguration that
 * ConfigurationManager.tryGetLocalConfiguration has already filled from the configuration file, so
 * a property that is set wins over the file value. The static read binds a short-lived reader to
 * that configuration and runs read. read sets the top-level fields first, then the build-session,
 * feature, debug, TIA, footprints and footprints-debug sections in turn. Most fields are written
 * only when the property yields a non-null or non-empty value, so an absent property keeps the
 * earlier value. The few fields written unconditionally are marked where they occur.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.BuildSessionSettings;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebugSettings;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

public class ConfigSysPropertiesReader {

    /**
     * The configuration is changed in place; nothing is returned, and callers keep using the same
     * object after read finishes.
     */
    private TestListenerConfiguration config;

    /**
     * The instance lives only for this call, so no state carries over between calls.
     */
    public static void read(TestListenerConfiguration config) {
        new ConfigSysPropertiesReader(config).read();
    }

    private ConfigSysPropertiesReader(TestListenerConfiguration config) {
        this.config = config;
    }

    private void read() {

        // The Boolean object form lets an unset sl.enabled (null) be told apart from an explicit
        // false, so only an explicit value changes enabled.
        Boolean enabled = SystemPropertiesHelper.getBoolObjectProperty("sl.enabled");
        if (enabled != null) {
            config.setEnabled(enabled);
        }

        // value is reused by every check below: the assignment inside each condition both reads
        // the property and keeps it for the setter in the same block.
        String value;
        if (StringUtils.isNotEmpty(value = getProperty("sl.customerId"))) {
            config.setCustomerId(value);
        }
        // The token is resolved from sl.token together with sl.tokenFile through
        // ArgumentFileReader.resolve. The result is applied only when non-empty, so if neither
        // source yields text the token from the file stays.
        if (StringUtils.isNotEmpty(value =
                ArgumentFileReader.resolve(getProperty("sl.token"), getProperty("sl.tokenFile")))) {
            config.setToken(value);
        }

        readBuildSessionSettings();

        // The remaining string fields follow the same rule: an absent or empty property leaves the
        // value loaded from the file unchanged.
        if (StringUtils.isNotEmpty(value = getProperty("sl.server"))) {
            config.setServer(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.proxy"))) {
            config.setProxy(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.moduleName"))) {
            config.setModuleName(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.environmentName"))) {
            config.setEnvironmentName(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.labId"))) {
            config.setLabId(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.testStage"))) {
            config.setTestStage(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.testExecutionId"))) {
            config.setTestExecutionId(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.testExecutionIdStage"))) {
            config.setTestExecutionIdStage(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.classLoadersExcluded"))) {
            config.setClassLoadersExcluded(value);
        }

        // sl.interval is read as an Integer object, so a missing property keeps the previous
        // interval instead of forcing a default.
        Integer intValue = SystemPropertiesHelper.getIntObjectProperty("sl.interval");
        if (intValue != null) {
            config.setInterval(intValue);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.pathToMetaJson"))) {
            config.setPathToMetaJson(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.logsUrl"))) {
            config.setLogsUrl(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.jarToExclude"))) {
            config.setJarToExclude(value);
        }

        // This flag feeds ConfigurationManager.initBuildSessionData, which skips the server lookup
        // when it is true and build-session settings are already configured.
        Boolean booleanValue = SystemPropertiesHelper.getBoolObjectProperty("sl.executedByPlugin");
        if (booleanValue != null) {
            config.setExecutedByPlugin(booleanValue);
        }

        // Section readers run after the top-level fields. Each fetches a nested settings object
        // from config and changes it directly; readFootprintsSettings also writes some values onto
        // config itself.
        readFeaturesData();
        readDebugSettings();
        readTiaSettings();
        readFootprintsSettings();
        readFootprintsDebugSettings();

    }

    /**
     * All plain string lookups in this class pass through this helper, while the typed boolean and
     * integer lookups call SystemPropertiesHelper directly.
     */
    protected static String getProperty(String slPropertyName) {
        return SystemPropertiesHelper.getProperty(slPropertyName);
    }

    private void readBuildSessionSettings() {
        BuildSessionSettings buildSessionSettings = config.getBuildSessionSettings();

        String value;
        if (StringUtils.isNotEmpty(value = getProperty("sl.appName"))) {
            buildSessionSettings.setAppName(value);
        }

        // This uses the same direct-value-or-file resolution as the token: sl.buildSessionId and
        // sl.buildSessionIdFile both go to ArgumentFileReader.resolve, and only a non-empty result
        // replaces the id.
        value = ArgumentFileReader.resolve(getProperty("sl.buildSessionId"), getProperty("sl.buildSessionIdFile"));

        if (StringUtils.isNotEmpty(value)) {
            buildSessionSettings.setBuildSessionId(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.buildName"))) {
            buildSessionSettings.setBuildName(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.branchName"))) {
            buildSessionSettings.setBranchName(value);
        }
        if (StringUtils.isNotEmpty(value = getProperty("sl.includes"))) {
            buildSessionSettings.setIncludes(value);
        }
        // Excludes go through mergeExcludes instead of a plain setter, unlike includes just above,
        // which are replaced outright.
        if (StringUtils.isNotEmpty(value = getProperty("sl.excludes"))) {
            buildSessionSettings.mergeExcludes(value);
        }

    }

    /**
     * Unlike most readers here, every setter in this method is called unconditionally with
     * getBoolProperty's primitive result. These three flags therefore take whatever the helper
     * returns, even when the properties are absent.
     */
    private void readFootprintsDebugSettings() {
        FootprintsDebugSettings settings = config.getFootprintsDebugSettings();

        settings.setDumpFootprints(SystemPropertiesHelper.getBoolProperty("sl.dumpFootprints"));
        settings.setLogFootprints(SystemPropertiesHelper.getBoolProperty("sl.logFootprints"));
        settings.setLogRedefinedClassBytecode(SystemPropertiesHelper.getBoolProperty("sl.logRedefinedClassBytecode"));
    }

    private void readDebugSettings() {
        DebugSettings debugSettings = config.getDebugSettings();

        Boolean booleanValue = SystemPropertiesHelper.getBoolObjectProperty("sl.debug.dumpInstrumentedClass");
        if (booleanValue != null) {
            debugSettings.setShowBytecodeAfterInstrumentation(true);
        }
        // Both string settings are set unconditionally from getStrProperty, so the values present
        // before this call are replaced whatever it returns.
        debugSettings.setExcludedClassMethods(SystemPropertiesHelper.getStrProperty("sl.debug.classMethodsExcluded"));
        debugSettings.setIncludedClassesLoadingStackTrace(SystemPropertiesHelper.getStrProperty("sl.debug.classesLoadingStackTrace"));

    }

    private void readTiaSettings() {
        TiaSettings tiaSettings = config.getTiaSettings();

        // disabled and inputFile are written unconditionally; the integer and boolean TIA settings
        // below are written only when present.
        tiaSettings.setDisabled(SystemPropertiesHelper.getBoolProperty("sl.tia.disabled"));
        tiaSettings.setInputFile(SystemPropertiesHelper.getStrProperty("sl.tia.inputFile"));

        // The three TIA integers follow the Integer-object pattern: each is applied only when the
        // helper returns non-null, so unset properties keep the current polling and limit values.
        Integer intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.pollingIntervalSec");
        if (intValue != null) {
            tiaSettings.setPollingIntervalSec(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.pollingTimeoutSec");
        if (intValue != null) {
            tiaSettings.setPollingTimeoutSec(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.excludedTestsLogsMax");
        if (intValue != null) {
            tiaSettings.setExcludedTestsLogsMax(intValue);
        }

        Boolean useModuleName = SystemPropertiesHelper.getBoolObjectProperty("sl.tia.useModuleName");
        if (useModuleName != null) {
            tiaSettings.setUseModuleName(useModuleName);
        }
        tiaSettings.setTestNgTestLevelInput(SystemPropertiesHelper.getStrPropertyIfExists("sl.tia.testNgTestLevel"));
        Boolean useTestExclusionsV3 = SystemPropertiesHelper.getBoolObjectProperty("sl.tia.useTestExclusionsV3");
        if (useTestExclusionsV3 != null) {
            tiaSettings.setTestExclusionsV3Enabled(useTestExclusionsV3);
        }
        Boolean enableJUnit3StyleTests = SystemPropertiesHelper.getBoolObjectProperty("sl.tia.enableJUnit3StyleTests");
        if (enableJUnit3StyleTests != null) {
            tiaSettings.setEnableJUnit3StyleTests(enableJUnit3StyleTests);
        }
    }

    private void readFootprintsSettings() {
        FootprintsSettings settings = config.getFootprintsSettings();

        Integer intValue = null;
        Boolean boolValue = null;

        // These threshold and interval integers go onto the top-level config, not onto the
        // FootprintsSettings object fetched above, which receives only the boolean flags further
        // down.
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsBufferThresholdMB");
        if (intValue != null) {
            config.setFootprintsBufferThresholdMB(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsQueueThresholdMB");
        if (intValue != null) {
            config.setFootprintsQueueThresholdMB(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsCollectIntervalSecs");
        if (intValue != null) {
            config.setFootprintsCollectIntervalSecs(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.executionQueryIntervalSecs");
        if (intValue != null) {
            config.setExecutionQueryIntervalSecs(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsSendIntervalSecs");
        if (intValue != null) {
            config.setFootprintsSendIntervalSecs(intValue);
        }
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.executionQueryIntervalSecs");
        if (intValue != null) {
            config.setExecutionQueryIntervalSecs(intValue);
        }

        // sl.footprintsEnableV6 has no deprecated alias and is read directly; each flag after it
        // goes through readPropertyWithDeprecatedName.
        boolValue = SystemPropertiesHelper.getBoolObjectProperty("sl.footprintsEnableV6");
        if (boolValue != null) {
            settings.setFootprintsEnableV6(boolValue);
        }
        // Each of these flags prefers its current name and falls back to the deprecated one. For
        // example, with sl.sendFootprints unset and sl.featuresData.sendFootprints=false the
        // result is false; when both are set, sl.sendFootprints wins.
        boolValue = readPropertyWithDeprecatedName("sl.sendFootprints", "sl.featuresData.sendFootprints");
        if (boolValue != null) {
            settings.setSendFootprints(boolValue);
        }
        boolValue = readPropertyWithDeprecatedName("sl.sendInitFootprints", "sl.featuresData.sendInitFootprints");
        if (boolValue != null) {
            settings.setSendInitFootprints(boolValue);
        }
        boolValue = readPropertyWithDeprecatedName("sl.anonymousExecution", "sl.useInitialColor");
        if (boolValue != null) {
            settings.setAnonymousExecution(boolValue);
        }
        boolValue = readPropertyWithDeprecatedName("sl.sendFootprintsByTimer", "sl.featuresData.sendFootprintsByTimer");
        // backward compatibility with deprecated sl.featuresData.sendPartialFootprints
        if (boolValue == null) {
            // The effective lookup order is sl.sendFootprintsByTimer, then
            // sl.featuresData.sendFootprintsByTimer, then sl.featuresData.sendPartialFootprints.
            // The first non-null value is used, and if all are unset the setting stays untouched.
            boolValue = readPropertyWithDeprecatedName("sl.featuresData.sendFootprintsByTimer",
                                                       "sl.featuresData.sendPartialFootprints");
        }
        if (boolValue != null) {
            settings.setSendFootprintsByTimer(boolValue);
        }

    }

    // falls back to the deprecated property name when the current one is not set
    private Boolean readPropertyWithDeprecatedName(String currentName, String deprecatedName) {
        // The result is null only when neither name yields a value, which every caller treats as
        // "keep the current setting".
        Boolean boolValue = SystemPropertiesHelper.getBoolObjectProperty(currentName);
        if (boolValue == null) {
            boolValue = SystemPropertiesHelper.getBoolObjectProperty(deprecatedName);
        }
        return boolValue;
    }

    /**
     * Every feature flag follows one pattern: property sl.featuresData.x maps to setX only when
     * present, so otherwise the flag keeps its file or default value. Adding a flag means adding
     * one more such block.
     */
    private void readFeaturesData() {
        FeaturesData featuresData = config.getFeaturesData();

        Boolean value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJMeterListener");
        if (value != null) {
            featuresData.setAddJMeterListener(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJavaUrl");
        if (value != null) {
            featuresData.setEnableJavaUrl(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendTestEvents");
        if (value != null) {
            featuresData.setSendTestEvents(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableRabbitMQ");
        if (value != null) {
            featuresData.setEnableRabbitMQ(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestParticipantNotifier");
        if (value != null) {
            featuresData.setEnableTestParticipantNotifier(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheMinimalHttpClient");
        if (value != null) {
            featuresData.setEnableApacheMinimalHttpClient(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheInternalHttpClient");
        if (value != null) {
            featuresData.setEnableApacheInternalHttpClient(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheAbstractHttpClient");
        if (value != null) {
            featuresData.setEnableApacheAbstractHttpClient(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSpring");
        if (value != null) {
            featuresData.setEnableSpring(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableNetty");
        if (value != null) {
            featuresData.setEnableNetty(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJetty");
        if (value != null) {
            featuresData.setEnableJetty(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJersey");
        if (value != null) {
            featuresData.setEnableJersey(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableAmazonSQS");
        if (value != null) {
            featuresData.setEnableAmazonSQS(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpEvents");
        if (value != null) {
            featuresData.setDumpEvents(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests");
        if (value != null) {
            featuresData.setCompressRequests(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addDefaultExceptionHandler");
        if (value != null) {
            featuresData.setAddDefaultExceptionHandler(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableHttpColoring");
        if (value != null) {
            featuresData.setEnableHttpColoring(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableQueuesColoring");
        if (value != null) {
            featuresData.setEnableQueuesColoring(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreClassFormatExceptions");
        if (value != null) {
            featuresData.setIgnoreClassFormatExceptions(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.shutdownOnSurefireExit");
        if (value != null) {
            featuresData.setShutdownOnSurefireExit(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.logClassSource");
        if (value != null) {
            featuresData.setLogClassSource(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableBranchCoverage");
        if (value != null) {
            featuresData.setEnableBranchCoverage(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableLineCoverage");
        if (value != null) {
            featuresData.setEnableLineCoverage(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableCodeCoverage");
        if (value != null) {
            featuresData.setEnableCodeCoverage(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableProcessColoring");
        if (value != null) {
            featuresData.setEnableProcessColoring(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestFrameworksIntegration");
        if (value != null) {
            featuresData.setEnableTestFrameworksIntegration(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSeleniumColoring");
        if (value != null) {
            featuresData.setEnableSeleniumColoring(value);
        }

        // Each block in this method reads a distinct property into a distinct setter, so their
        // order does not affect the result.
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreAutoGeneratedMethods");
        if (value != null) {
            featuresData.setIgnoreAutoGeneratedMethods(value);
        }

    }
}
