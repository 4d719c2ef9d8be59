/*
 * Copies properties read through SystemPropertiesHelper, such as sl.server or sl.tia.disabled,
 * into a TestListenerConfiguration and its nested settings objects, changing the passed-in object
 * in place. The static read entry point wraps the configuration in a short-lived instance. That
 * instance's private read sets the top-level fields first, then calls one reader per settings
 * group in a fixed sequence. Most properties overwrite a field only when they yield a value, so
 * what the object already holds survives; some groups instead always write, falling back to a
 * default. The otel reader runs late on purpose, because it derives its endpoint and auth key from
 * the server and token read at the start.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionResolverSettings;
import io.velradex.onpremise.agents.java.footprints.config.BuildSessionSettings;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebugSettings;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetrySettings;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.otel.OtelConfigurationUtils;
import io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

import java.util.function.Consumer;

/**
 * Instances exist only for the span of one read; the constructor is private, so construction goes
 * only through the static read method.
 */
public class ConfigSysPropertiesReader {
    /**
     * Target that every reader method mutates; it is assigned once in the constructor and never
     * reassigned.
     */
    private TestListenerConfiguration config;

    /**
     * Returns nothing; the caller sees the result through the configuration object it passed in.
     */
    public static void read(TestListenerConfiguration config){
        new ConfigSysPropertiesReader(config).read();
    }

    private ConfigSysPropertiesReader(TestListenerConfiguration config){
        this.config = config;
    }

    private void read(){
        // A null result leaves the current enabled flag untouched; only a non-null value overrides
        // it.
        Boolean enabled = SystemPropertiesHelper.getBoolObjectProperty("sl.enabled");
        if(enabled != null){
            config.setEnabled(enabled);
        }

        String value;
        // Each string below is applied only when non-empty, so a missing or empty property keeps
        // whatever the configuration already holds.
        if(StringUtils.isNotEmpty(value = getProperty("sl.customerId"))){
            config.setCustomerId(value);
        }
        // The token may be given directly or through sl.tokenFile; ArgumentFileReader.resolve
        // combines the two, and its result passes the same non-empty check as plain strings.
        if(StringUtils.isNotEmpty(value = ArgumentFileReader.resolve(getProperty("sl.token"), getProperty("sl.tokenFile"))))   {
            config.setToken(value);
        }

        // Build session fields live in a nested settings object rather than on the configuration
        // itself, so they are filled in their own step.
        readBuildSessionSettings();

        if(StringUtils.isNotEmpty(value = getProperty("sl.server"))){
            config.setServer(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.proxy"))) {
            config.setProxy(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.moduleName"))) {
            config.setModuleName(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.environmentName"))){
            config.setEnvironmentName(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.labId"))){
            config.setLabId(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.testStage"))){
            config.setTestStage(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.testGroupId"))){
            config.setTestGroupId(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.testExecutionId"))){
            config.setTestExecutionId(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.testExecutionIdStage"))){
            config.setTestExecutionIdStage(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.classLoadersExcluded"))){
            config.setClassLoadersExcluded(value);
        }

        // Integer lookups follow the same rule: a null from the helper leaves the interval as it
        // was.
        Integer intValue = SystemPropertiesHelper.getIntObjectProperty("sl.interval");
        if(intValue != null) {config.setInterval(intValue);}
        if(StringUtils.isNotEmpty(value = getProperty("sl.pathToMetaJson"))){
            config.setPathToMetaJson(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.logsUrl"))){
            config.setLogsUrl(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.jarToExclude"))) {
            config.setJarToExclude(value);
        }
        Boolean booleanValue = SystemPropertiesHelper.getBoolObjectProperty("sl.executedByPlugin");
        if(booleanValue != null){ config.setExecutedByPlugin(booleanValue);}

        // Order matters from here on. readFeaturesData runs before readOtelConfiguration has set
        // the otel flag from "sl.otel.enabled", so it reads that property itself to gate
        // per-thread coverage.
        readFeaturesData();


        // The debug, TIA, footprints, instrumentation and execution resolver readers each write
        // their own fields and read nothing set by one another, so only the otel-related steps
        // depend on what ran before them.
        readDebugSettings();

        readTiaSettings();

        readFootprintsSettings();

        readFootprintsDebugSettings();

        readInstrumentationSettings();

        readExecutionResolverSettings();

        // Must run after sl.server and sl.token are applied above, because the endpoint and auth
        // key fall back to config.getServer() and config.getToken().
        readOtelConfiguration();
        // Reads nothing set earlier; it only uses the Consumer-based helpers.
        readContextPropagationTelemetrySettings();
    }

    /**
     * Thin delegate used for the string properties; it returns the raw text and leaves emptiness
     * checks to each caller.
     */
    protected static String getProperty(String slPropertyName) {
        return SystemPropertiesHelper.getProperty(slPropertyName);
    }

    /**
     * Collapses the null-check-then-set pattern into one call: the setter runs only when the
     * helper returns a non-null Integer, so a null never reaches the target.
     */
    private void setIntValueIfNotNull(String propName, Consumer<Integer> setter) {
        Integer value = SystemPropertiesHelper.getIntObjectProperty(propName);
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * Boolean twin of the integer helper, with the same rule that a null lookup skips the setter.
     */
    private void setBoolValueIfNotNull(String propName, Consumer<Boolean> setter) {
        Boolean value = SystemPropertiesHelper.getBoolObjectProperty(propName);
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * Fills the nested BuildSessionSettings under the same only-when-non-empty rule as the
     * top-level strings.
     */
    private void readBuildSessionSettings() {
        BuildSessionSettings buildSessionSettings = config.getBuildSessionSettings();
        String value;
        if(StringUtils.isNotEmpty(value = getProperty("sl.appName"))){
            buildSessionSettings.setAppName(value);
        }

        // Like the token, the build session id may be given directly or through a file, both
        // combined by ArgumentFileReader.resolve before the emptiness check.
        value = ArgumentFileReader.resolve(getProperty("sl.buildSessionId"), getProperty("sl.buildSessionIdFile"));
        if(StringUtils.isNotEmpty(value))   {
            buildSessionSettings.setBuildSessionId(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.buildName"))){
            buildSessionSettings.setBuildName(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.branchName"))) {
            buildSessionSettings.setBranchName(value);
        }

        // Includes replace the current value through a setter. Excludes go through mergeExcludes
        // instead, so how they combine with existing excludes is decided by that method rather
        // than by a plain overwrite.
        if(StringUtils.isNotEmpty(value = getProperty("sl.includes"))){
            buildSessionSettings.setIncludes(value);
        }
        if(StringUtils.isNotEmpty(value = getProperty("sl.excludes"))) {
            buildSessionSettings.mergeExcludes(value);
        }
    }

    private void readFootprintsDebugSettings() {
        FootprintsDebugSettings settings = config.getFootprintsDebugSettings();

        // Unlike most readers, these three flags are written unconditionally with the plain
        // getBoolProperty result. An absent property therefore overwrites any earlier value with
        // that helper's result for a missing key.
        settings.setDumpFootprints(SystemPropertiesHelper.getBoolProperty("sl.dumpFootprints"));
        settings.setLogFootprints(SystemPropertiesHelper.getBoolProperty("sl.logFootprints"));
        settings.setLogRedefinedClassBytecode(SystemPropertiesHelper.getBoolProperty("sl.logRedefinedClassBytecode"));
    }

    private void readDebugSettings() {
        DebugSettings debugSettings = config.getDebugSettings();

        Boolean booleanValue = SystemPropertiesHelper.getBoolObjectProperty("sl.debug.dumpInstrumentedClass");
        if(booleanValue != null){
            debugSettings.setShowBytecodeAfterInstrumentation(booleanValue);
        }

        // Both debug strings are always assigned, even when the property is absent, so the fields
        // end up with whatever getStrProperty returns for a missing key.
        debugSettings.setExcludedClassMethods(SystemPropertiesHelper.getStrProperty("sl.debug.classMethodsExcluded"));
        debugSettings.setIncludedClassesLoadingStackTrace(SystemPropertiesHelper.getStrProperty("sl.debug.classesLoadingStackTrace"));
    }

    private void readTiaSettings() {
        TiaSettings tiaSettings = config.getTiaSettings();
        // disabled and inputFile are always written, while the numeric and boolean TIA options
        // below change only when their lookup is non-null.
        tiaSettings.setDisabled(SystemPropertiesHelper.getBoolProperty("sl.tia.disabled"));
        tiaSettings.setInputFile(SystemPropertiesHelper.getStrProperty("sl.tia.inputFile"));

        Integer intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.pollingIntervalSec");
        if(intValue != null) { tiaSettings.setPollingIntervalSec(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.pollingTimeoutSec");
        if(intValue != null) { tiaSettings.setPollingTimeoutSec(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.tia.excludedTestsLogsMax");
        if(intValue != null) { tiaSettings.setExcludedTestsLogsMax(intValue);}

        Boolean useModuleName = SystemPropertiesHelper.getBoolObjectProperty("sl.tia.useModuleName");
        if(useModuleName != null) { tiaSettings.setUseModuleName(useModuleName);}

        // Uses the IfExists lookup instead of getStrProperty; its result is stored as is, with no
        // emptiness check.
        tiaSettings.setTestNgTestLevelInput(SystemPropertiesHelper.getStrPropertyIfExists("sl.tia.testNgTestLevel"));

        Boolean enableJUnit3StyleTests = SystemPropertiesHelper.getBoolObjectProperty("sl.tia.enableJUnit3StyleTests");
        if (enableJUnit3StyleTests != null) {
            tiaSettings.setEnableJUnit3StyleTests(enableJUnit3StyleTests);
        }
    }

    private void readFootprintsSettings() {
        FootprintsSettings settings = config.getFootprintsSettings();

        Integer intValue = null;
        Boolean boolValue = null;
        
        // These thresholds and intervals land on the top-level configuration, not on the
        // FootprintsSettings object fetched above; that object receives only the boolean flags
        // further down.
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsBufferThresholdMB");
        if(intValue != null) { config.setFootprintsBufferThresholdMB(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsQueueThresholdMB");
        if(intValue != null) { config.setFootprintsQueueThresholdMB(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsCollectIntervalSecs");
        if(intValue != null) { config.setFootprintsCollectIntervalSecs(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.executionQueryIntervalSecs");
        if(intValue != null) { config.setExecutionQueryIntervalSecs(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.footprintsSendIntervalSecs");
        if(intValue != null) { config.setFootprintsSendIntervalSecs(intValue);}
        intValue = SystemPropertiesHelper.getIntObjectProperty("sl.executionQueryIntervalSecs");
        if(intValue != null) { config.setExecutionQueryIntervalSecs(intValue); }

        // Each boolean below prefers its current name and falls back to an older one through
        // readPropertyWithDeprecatedName; a null from both names leaves the setting unchanged.
        boolValue = readPropertyWithDeprecatedName("sl.sendFootprints", "sl.featuresData.sendFootprints");
        if(boolValue != null){
            settings.setSendFootprints(boolValue);
        }
        boolValue = readPropertyWithDeprecatedName("sl.sendInitFootprints", "sl.featuresData.sendInitFootprints");
        if(boolValue != null){
            settings.setSendInitFootprints(boolValue);
        }
        boolValue = readPropertyWithDeprecatedName("sl.anonymousExecution", "sl.useInitialColor");
        if(boolValue != null){
            settings.setAnonymousExecution(boolValue);
        }
        boolValue = readPropertyWithDeprecatedName("sl.sendFootprintsByTimer", "sl.featuresData.sendFootprintsByTimer");
        if(boolValue == null){
            // fall back to the older "sendPartialFootprints" name
            boolValue = readPropertyWithDeprecatedName("sl.featuresData.sendFootprintsByTimer", "sl.featuresData.sendPartialFootprints");
        }
        // The timer flag takes the first non-null value among sl.sendFootprintsByTimer,
        // sl.featuresData.sendFootprintsByTimer and sl.featuresData.sendPartialFootprints, tried
        // in that order. For example, with only sendPartialFootprints=true set, both lookups in
        // the first call give null, the second call returns true, and true is stored.
        if(boolValue != null){
            settings.setSendFootprintsByTimer(boolValue);
        }
    }

    /**
     * The current name wins whenever it yields a value, including false; the deprecated name is
     * consulted only when the current one yields null. Example: current=false and deprecated=true
     * returns false.
     */
    private Boolean readPropertyWithDeprecatedName(String currentName, String deprecatedName){
        Boolean boolValue = SystemPropertiesHelper.getBoolObjectProperty(currentName);
        if(boolValue == null){
            boolValue = SystemPropertiesHelper.getBoolObjectProperty(deprecatedName);
        }

        return boolValue;
    }

    /**
     * Each flag read through getBoolObjectProperty changes FeaturesData only when the lookup is
     * non-null, so unset properties keep the values the object already had.
     */
    private void readFeaturesData() {
        FeaturesData featuresData = config.getFeaturesData();
        Boolean value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJMeterListener");
        if(value != null){
            featuresData.setAddJMeterListener(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJavaUrl");
        if(value != null){
            featuresData.setEnableJavaUrl(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendTestEvents");
        if(value != null){
            featuresData.setSendTestEvents(value);
        }
        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableRabbitMQ");
        if(value != null){
            featuresData.setEnableRabbitMQ(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestParticipantNotifier");
        if(value != null){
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
        if(value != null){
            featuresData.setDumpEvents(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests");
        if(value != null){
            featuresData.setCompressRequests(value);
        }


        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addDefaultExceptionHandler");
        if(value != null){
            featuresData.setAddDefaultExceptionHandler(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableHttpColoring");
        if(value != null){
            featuresData.setEnableHttpColoring(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableQueuesColoring");
        if(value != null){
            featuresData.setEnableQueuesColoring(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreClassFormatExceptions");
        if(value != null ){
            featuresData.setIgnoreClassFormatExceptions(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.shutdownOnSurefireExit");
        if(value != null){
            featuresData.setShutdownOnSurefireExit(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.logClassSource");
        if(value != null){
            featuresData.setLogClassSource(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableBranchCoverage");
        if(value != null){
            featuresData.setEnableBranchCoverage(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableLineCoverage");
        if(value != null){
            featuresData.setEnableLineCoverage(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableCodeCoverage");
        if(value != null){
            featuresData.setEnableCodeCoverage(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enablePerThreadCoverage");
        if(value != null){
            // Per-thread coverage is enabled only when both the property is true and otel is
            // enabled by "sl.otel.enabled". For example, true with otel off stores false.
            featuresData.setEnablePerThreadCoverage(value && SystemPropertiesHelper.getBoolProperty("sl.otel.enabled", false));
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableProcessColoring");
        if(value != null){
            featuresData.setEnableProcessColoring(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestFrameworksIntegration");
        if(value != null){
            featuresData.setEnableTestFrameworksIntegration(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSeleniumColoring");
        if(value != null){
            featuresData.setEnableSeleniumColoring(value);
        }

        value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreAutoGeneratedMethods");
        if(value != null){
            featuresData.setIgnoreAutoGeneratedCode(value);
        }

        // These values are always written. If the property is absent, both default to 0: only a
        // class annotation changes, so the methods' frames are copied as they are.
        int testNgClassWriterFlag = SystemPropertiesHelper.getIntProperty("sl.featuresData.testNgClassWriterFlag", 0);
        featuresData.setTestNgClassWriterFlag(testNgClassWriterFlag);

        int testNgClassReaderFlag = SystemPropertiesHelper.getIntProperty("sl.featuresData.testNgClassReaderFlag", 0);
        featuresData.setTestNgClassReaderFlag(testNgClassReaderFlag);

        // The PowerMock shading and Cucumber line number options are always written, with false
        // passed as the fallback for a missing property.
        boolean shadeTestNgForPowerMock = SystemPropertiesHelper.getBoolProperty("sl.featuresData.testNgShadeForPowermock", false);
        featuresData.setTestNgShadeForPowermock(shadeTestNgForPowerMock);

        boolean removeCucumberLineNumber =
            SystemPropertiesHelper.getBoolProperty("sl.featuresData.removeCucumberLineNumber", false);
        featuresData.setRemoveCucumberLineNumber(removeCucumberLineNumber);

        String codeCoverageManagerVersionSysPropValue =
            SystemPropertiesHelper.getStrProperty("sl.featuresData.codeCoverageManagerVersion");
        // Stored without any emptiness check, so the field receives getStrProperty's result even
        // when the property is unset.
        featuresData.setCodeCoverageManagerVersion(codeCoverageManagerVersionSysPropValue);
    }

    private void readInstrumentationSettings() {
        InstrumentationSettings instrumentationSettings = config.getInstrumentationSettings();
        // The fallback comes from a freshly constructed InstrumentationSettings, not from the
        // configuration's current object. A cucumberEnabled value set earlier on the configuration
        // is therefore not what a missing property falls back to.
        InstrumentationSettings defaultInstrumentationSettings = new InstrumentationSettings();

        boolean cucumberEnabled =
                SystemPropertiesHelper.getBoolProperty(
                        "sl.instrumentation.cucumberEnabled",
                            defaultInstrumentationSettings.getCucumberEnabled());
        instrumentationSettings.setCucumberEnabled(cucumberEnabled);
    }

    private void readExecutionResolverSettings() {
        ExecutionResolverSettings executionResolverSettings = config.getExecutionResolverSettings();
        // Fallbacks for the three values are taken from a new ExecutionResolverSettings rather
        // than from the configuration's current object; the property keys come from SLProperties
        // constants.
        ExecutionResolverSettings defaultExecutionResolverSettings = new ExecutionResolverSettings();

        int lruCacheCapacity =
                SystemPropertiesHelper.getIntProperty(SLProperties.ExecutionResolverProperties.LRU_CACHE_CAPACITY,
                    defaultExecutionResolverSettings.getLruCacheCapacity());
        executionResolverSettings.setLruCacheCapacity(lruCacheCapacity);

        int timerIntervalSec =
                SystemPropertiesHelper.getIntProperty(SLProperties.ExecutionResolverProperties.TIMER_INTERVAL_SEC,
                    defaultExecutionResolverSettings.getTimerInterval());
        executionResolverSettings.setTimerInterval(timerIntervalSec);

        int expirationDelaySec =
                SystemPropertiesHelper.getIntProperty(SLProperties.ExecutionResolverProperties.EXPIRATION_DELAY_SEC,
                    defaultExecutionResolverSettings.getExpirationDelay());
        executionResolverSettings.setExpirationDelay(expirationDelaySec);
    }

    private void readOtelConfiguration() {
        OtelConfiguration otelConfiguration = config.getOtelConfiguration();

        // Always written, with false as the fallback; readFeaturesData reads this same key on its
        // own, because it runs before this point.
        boolean otelEnabledPropValue = SystemPropertiesHelper.getBoolProperty("sl.otel.enabled", false);
        otelConfiguration.setEnabled(otelEnabledPropValue);

        // The embedded agent flag falls back to the enabled value just stored. For example,
        // sl.otel.enabled=true with no sl.otel.loadEmbeddedAgent gives true, while enabled=false
        // gives false unless the property is set to true.
        boolean otelLoadEmbeddedAgentPropValue = SystemPropertiesHelper.getBoolProperty(
            "sl.otel.loadEmbeddedAgent", otelConfiguration.getEnabled());
        otelConfiguration.setLoadEmbeddedAgent(otelLoadEmbeddedAgentPropValue);

        String endpointValue = SystemPropertiesHelper.getStrProperty("sl.otel.endpoint");
        if (StringUtils.isNotEmpty(endpointValue)) {
            otelConfiguration.setEndpoint(endpointValue);
        } else {
            // Without an explicit endpoint, one is derived from the server read earlier, so
            // changing sl.server also changes the otel endpoint unless sl.otel.endpoint is given.
            otelConfiguration.setEndpoint(OtelConfigurationUtils.getOtelEndpointByServer(config.getServer()));
        }

        // The raw exporter type text is mapped through SlOpentelemetryExporterType.get, and what
        // gets stored is the name() of the returned constant, not the text itself.
        SlOpentelemetryExporterType exportTypeValue = SlOpentelemetryExporterType
            .get(SystemPropertiesHelper.getStrProperty("sl.otel.exporterType"));
        otelConfiguration.setExporterType(exportTypeValue.name());

        String authKeyValue = SystemPropertiesHelper.getStrProperty("sl.otel.authKey");
        if (StringUtils.isNotEmpty(authKeyValue)) {
            otelConfiguration.setAuthKey(authKeyValue);
        } else {
            // Falls back to the token resolved from sl.token or sl.tokenFile at the start of read,
            // so otel reuses the agent token when no separate key is given.
            otelConfiguration.setAuthKey(config.getToken());
        }
    }

    private void readContextPropagationTelemetrySettings() {
        ContextPropagationTelemetrySettings settings = config.getContextPropagationTelemetry();

        // Seconds and minutes are read independently, and both can be set at once; how they
        // combine is left to ContextPropagationTelemetrySettings.
        setBoolValueIfNotNull("sl.contextPropagationTelemetry.enabled", settings::setEnabled);
        setIntValueIfNotNull("sl.contextPropagationTelemetry.intervalSeconds", settings::setCollectionIntervalSeconds);
        setIntValueIfNotNull("sl.contextPropagationTelemetry.intervalMinutes", settings::setCollectionIntervalMinutes);
    }
}
