/*
 * Builds the agent's ConfigurationData by layering sources: a JSON file (velradex.json unless a
 * constructor argument or sl.config.file names another), then sl.* system properties, then derived
 * lab id, test stage and build session values, and finally properties returned by the remote
 * configuration service, written onto the object by name through reflection. init must run first
 * because it creates the logger that every other method uses; when a watchdog is supplied, init
 * also registers a handler on it and starts it. Each run of that handler fetches the remote
 * configuration again and either applies it or reverts to the local one. getOrLoadConfiguration
 * caches its result in configurationData, which the handler later replaces or changes in place.
 * Changes are reported two ways: the single IConfigurationManagerEvents receiver learns which
 * properties were overridden, and the IConfigurationListener list receives the whole
 * configuration.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.onpremise.agents.commons.BuildSessionManager;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.ListUtils;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.functions.SingleFunction;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogConfiguration;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.ValidationResult;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.ConfigurationRequest;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.ConfigurationResponse;
import io.velradex.onpremise.agents.java.agent.core.services.ConfigurationServiceProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Responsible for getting configuration data from available sources. Supported sources include:
 * Configuration File, System Properties, VelraDex' services.
 * </p>
 */
public class ConfigurationManager {
    /**
     * Path of the JSON configuration file; init replaces the constructor value when the
     * sl.config.file system property is non-empty.
     */
    private String configFileName;
    /**
     * Cached configuration; null until getOrLoadConfiguration first runs, after which the watchdog
     * handler may replace it or change it in place.
     */
    private ConfigurationData configurationData;
    /**
     * Assigned only in init, so any method that logs requires init to have been called first.
     */
    private ILogger log;
    /**
     * When true, init returns right after creating the logger, so sl.config.file is not read and
     * the watchdog is neither registered nor started.
     */
    private boolean ignoreSystemProperty;
    private static final String DEFAULT_CONFIG_FILE_NAME = "velradex.json";
    private ErrorsManager errorsManager;
    private Watchdog watchdog;
    /**
     * Optional single receiver of override reports; while it is null, fireOnConfigurationOverride
     * does nothing.
     */
    private IConfigurationManagerEvents events = null;
    /**
     * The initializer is overwritten by every constructor, since all of them chain to the
     * five-argument one.
     */
    private ArgumentFileResolver argumentFileResolver = new ArgumentFileResolver();
    /**
     * Shared by all instances and only read through getInterval; nothing in this class changes it.
     */
    private static int interval = 30000;
    /**
     * Set when the watchdog applies a remote configuration and cleared when it reverts to the
     * local one, so the handler can tell whether a null response needs a revert.
     */
    private boolean isConfigurationOverriden = false;
    /**
     * Receivers of the whole configuration after each watchdog-driven change;
     * getOrLoadConfiguration does not notify them.
     */
    private List<IConfigurationListener> listeners = new ArrayList<>();

    /**
     * Uses velradex.json as the file name, which java.io.File resolves against the working
     * directory because it is relative.
     */
    public ConfigurationManager(ErrorsManager errorsManager, Watchdog watchdog) {
        this(DEFAULT_CONFIG_FILE_NAME, errorsManager, watchdog);
    }

    public ConfigurationManager(String configFileName, ErrorsManager errorsManager, Watchdog watchdog) {
        // Keeps system-property handling on (ignoreSystemProperty false) and uses a fresh
        // ArgumentFileResolver.
        this(configFileName, false, errorsManager, new ArgumentFileResolver(), watchdog);
    }

    public ConfigurationManager(String configFileName, boolean ignoreSystemProperty, ErrorsManager errorsManager, ArgumentFileResolver argumentFileResolver, Watchdog watchdog) {
        this.configFileName = configFileName;
        this.ignoreSystemProperty = ignoreSystemProperty;
        this.errorsManager = errorsManager;
        this.argumentFileResolver = argumentFileResolver;
        this.watchdog = watchdog;
    }

    /**
     * Must be called before any other method because it creates the logger. A non-empty
     * sl.config.file takes precedence over the constructor's file name, while an empty value is
     * ignored.
     */
    public void init() {
        log = LogFactory.INSTANCE.getLogger("ConfigurationManager");
        if (ignoreSystemProperty) {
            return;
        }
        String slConfigFile = System.getProperty("sl.config.file");
        if (!isNullOrEmpty(slConfigFile)) {
            configFileName = slConfigFile;
        }
        // Without a watchdog the remote configuration is fetched only once, inside
        // getOrLoadConfiguration; with one, the handler is added before start is called.
        if( watchdog != null) {
            log.info("watchdog not null");
            watchdog.addOnDoWorkHandler(createGetRemoteConfigurationHandler());
            watchdog.start();

        }
    }


    /**
     * Deserializes the whole file into ConfigurationData. Any failure yields a default-constructed
     * instance instead of an exception, so the later layers still have an object to fill.
     */
    private ConfigurationData tryLoadConfigurationFromFile(String fileName) {
        log.info("getOrLoadConfiguration. Loading configuration from '{}', working directory: '{}'", configFileName, System.getProperty("user.dir"));
        ConfigurationData config;
        try {
            config = JsonSerializer.deserialize(new File(fileName), ConfigurationData.class);
        } catch (Exception e) {
            config = new ConfigurationData();
            // A missing file is an expected case and is only warned about; any other failure is
            // logged as an error and recorded in errorsManager.
            if (e.getCause() instanceof FileNotFoundException) {
                String msg = "Failed to load configuration since the configuration file wasn't found in the specified path. Configuration file path:" + toPrintableValue(configFileName) + ". Working directory: " + System.getProperty("user.dir");
                log.warning(msg);
            } else {
                log.error("Failed to load configuration due to unexpected exception. Exception: ", e);
                errorsManager.setLastErrorAsString(e);
            }

        }
        return config;
    }

    /**
     * Overrides file values with sl.* system properties on the same object. Each property applies
     * only when present and non-empty (or, for booleans, exactly true or false), so unset
     * properties leave the file's value intact. For example, with appName "shop" in the file and
     * -Dsl.appName=cart the result is cart, while an empty -Dsl.appName= keeps shop.
     */
    private ConfigurationData tryLoadConfigurationFromSystemProperties(ConfigurationData config) {
        Boolean enabled = tryParseBooleanSystemProperty("sl.enabled");
        if (enabled != null) {
            config.setEnabled(enabled);
        }

        String value;

        if (!isNullOrEmpty(value = System.getProperty("sl.customerId")))
            config.setCustomerId(value);

        // The token may come from sl.token or from the file named by sl.tokenFile; the resolver
        // chooses between them, and an empty result leaves the file's token in place.
        value = argumentFileResolver.resolve(log, System.getProperty("sl.token"), System.getProperty("sl.tokenFile"));
        if (!isNullOrEmpty(value))
            config.setToken(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.server")))
            config.setServer(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.proxy")))
            config.setProxy(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.appName")))
            config.setAppName(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.moduleName")))
            config.setModuleName(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.uniqueModuleId")))
            config.setUniqueModuleId(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.environmentName")))
            config.setEnvironmentName(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.labId")))
            config.setLabId(value);

        // The build session id is resolved the same way, from sl.buildSessionId or the file named
        // by sl.buildSessionIdFile.
        value = argumentFileResolver.resolve(log, System.getProperty("sl.buildSessionId"), System.getProperty("sl.buildSessionIdFile"));
        if (!isNullOrEmpty(value))
            config.setBuildSessionId(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.testStage")))
            config.setTestStage(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.buildName")))
            config.setBuildName(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.branchName")))
            config.setBranchName(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.includes")))
            config.setIncludes(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.excludes")))
            config.setExcludes(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.classLoadersExcluded")))
            config.setClassLoadersExcluded(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.initialColor")))
            config.setInitialColor(value);

        // A non-numeric sl.interval throws NumberFormatException out of this method and out of
        // getOrLoadConfiguration.
        Integer intValue = tryParseIntegerSystemProperty("sl.interval");
        if (intValue != null)
            config.setInterval(intValue);

        Boolean booleanValue = tryParseBooleanSystemProperty("sl.useInitialColor");
        if (booleanValue != null)
            config.setUseInitialColor(booleanValue);

        if (!isNullOrEmpty(value = System.getProperty("sl.pathToMetaJson")))
            config.setPathToMetaJson(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.logsUrl")))
            config.setLogsUrl(value);

        if (!isNullOrEmpty(value = System.getProperty("sl.jarToExclude")))
            config.setJarToExclude(value);

        // The property name sl.dumpClass differs from the setting it controls,
        // setShowBytecodeAfterInstrumentation.
        booleanValue = tryParseBooleanSystemProperty("sl.dumpClass");
        if( booleanValue != null)
            config.setShowBytecodeAfterInstrumentation(booleanValue);

        // Feature flags are applied last and to the same object.
        config = tryLoadConfigurationFeaturesDataFromProperties(config);

        return config;
    }

    /**
     * Each sl.featuresData.* boolean sets one flag on the nested features object, which must be
     * non-null here because its setters are called directly.
     */
    private ConfigurationData tryLoadConfigurationFeaturesDataFromProperties(ConfigurationData config) {
        // Both sl.featuresData.addJunitListener and sl.featuresData.addJunit4Listener set the
        // JUnit 4 flag. addJunit4Listener is read later, so it wins when both are given:
        // addJunitListener=true with addJunit4Listener=false leaves false.
        Boolean value = tryParseBooleanSystemProperty("sl.featuresData.addJunitListener");
        if (value != null)
            config.getFeaturesData().setAddJunit4Listener(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.addJunit3Listener");
        if (value != null)
            config.getFeaturesData().setAddJunit3Listener(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.addJunit4Listener");
        if (value != null)
            config.getFeaturesData().setAddJunit4Listener(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.addTestNGListener");
        if (value != null)
            config.getFeaturesData().setAddTestNGListener(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.addJMeterListener");
        if (value != null)
            config.getFeaturesData().setAddJMeterListener(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableJavaUrl");
        if (value != null)
            config.getFeaturesData().setEnableJavaUrl(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.sendFootprints");
        if (value != null)
            config.getFeaturesData().setSendFootprints(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.sendTestEvents");
        if (value != null)
            config.getFeaturesData().setSendTestEvents(value);

        // The property is named sendLogs while the setter is setEnableSendLogs;
        // getOrLoadConfiguration reads this flag to turn on log sending.
        value = tryParseBooleanSystemProperty("sl.featuresData.sendLogs");
        if (value != null)
            config.getFeaturesData().setEnableSendLogs(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableRabbitMQ");
        if (value != null)
            config.getFeaturesData().setEnableRabbitMQ(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableTestEndSupport");
        if (value != null)
            config.getFeaturesData().setEnableTestEndSupport(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableTestParticipantNotifier");
        if (value != null)
            config.getFeaturesData().setEnableTestParticipantNotifier(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableApacheMinimalHttpClient");
        if (value != null)
            config.getFeaturesData().setEnableApacheMinimalHttpClient(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableApacheInternalHttpClient");
        if (value != null)
            config.getFeaturesData().setEnableApacheInternalHttpClient(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableApacheAbstractHttpClient");
        if (value != null)
            config.getFeaturesData().setEnableApacheAbstractHttpClient(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableSpring");
        if (value != null)
            config.getFeaturesData().setEnableSpring(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableNetty");
        if (value != null)
            config.getFeaturesData().setEnableNetty(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableJetty");
        if (value != null)
            config.getFeaturesData().setEnableJetty(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableJersey");
        if (value != null)
            config.getFeaturesData().setEnableJersey(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableAmazonSQS");
        if (value != null)
            config.getFeaturesData().setEnableAmazonSQS(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.dumpEvents");
        if (value != null)
            config.getFeaturesData().setDumpEvents(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.dumpFootprints");
        if (value != null)
            config.getFeaturesData().setDumpFootprints(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.compressRequests");
        if (value != null)
            config.getFeaturesData().setCompressRequests(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.addDefaultExceptionHandler");
        if (value != null)
            config.getFeaturesData().setAddDefaultExceptionHandler(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableHttpColoring");
        if (value != null)
            config.getFeaturesData().setEnableHttpColoring(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableQueuesColoring");
        if (value != null)
            config.getFeaturesData().setEnableQueuesColoring(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.ignoreClassFormatExceptions");
        if (value != null)
            config.getFeaturesData().setIgnoreClassFormatExceptions(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.shutdownOnSurefireExit");
        if (value != null)
            config.getFeaturesData().setShutdownOnSurefireExit(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.logClassSource");
        if (value != null)
            config.getFeaturesData().setLogClassSource(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableBranchCoverage");
        if (value != null)
            config.getFeaturesData().setEnableBranchCoverage(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableLineCoverage");
        if (value != null)
            config.getFeaturesData().setEnableLineCoverage(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableResolvingWithoutHash");
        if (value != null)
            config.getFeaturesData().setEnableResolvingWithoutHash(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableCodeCoverage");
        if (value != null)
            config.getFeaturesData().setEnableCodeCoverage(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableProcessColoring");
        if (value != null)
            config.getFeaturesData().setEnableProcessColoring(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableTestFrameworksIntegration");
        if (value != null)
            config.getFeaturesData().setEnableTestFrameworksIntegration(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enableSeleniumColoring");
        if (value != null)
            config.getFeaturesData().setEnableSeleniumColoring(value);

        value = tryParseBooleanSystemProperty("sl.featuresData.enablePerTestCoverage");
        if (value != null)
            config.getFeaturesData().setEnablePerTestCoverage(value);

        return config;
    }

    /**
     * Accepts only "true" or "false" in any letter case. Values such as "yes" or "1", or a missing
     * property, yield null so the caller keeps its current setting.
     */
    private Boolean tryParseBooleanSystemProperty(String systemProperty) {
        String value = System.getProperty(systemProperty);
        if (value != null && ("false".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))) {
            return Boolean.parseBoolean(value);
        }
        return null;
    }

    /**
     * Unlike the boolean variant, a bad value is not turned into null: "abc" throws
     * NumberFormatException, while a missing or empty property yields null.
     */
    private Integer tryParseIntegerSystemProperty(String systemProperty) {
        String value = System.getProperty(systemProperty);
        if (value != null && value.length() != 0) {
            return new Integer(value);
        }
        return null;
    }

    /**
     * Loads and caches the configuration on the first call only. Later calls return the same
     * object but still re-apply the log settings, print it and set the proxy each time. On the
     * first call, lab id and test stage are derived from the local values before the build session
     * step, and the remote request is built from the result of that step.
     */
    public ConfigurationData getOrLoadConfiguration() {

        boolean isConfigurationLoaded = (configurationData != null);
        log.debug("getOrLoadConfiguration. Is configurationData loaded?: '{}'", isConfigurationLoaded);
        if (!isConfigurationLoaded) {

            // Replaces configurationData with file values overlaid by system properties.
            tryGetLocalConfiguration();
            configurationData.setLabId(resolveLabId());
            configurationData.setTestStage(resolveTestStage());
            // Build session data may replace the app, build and branch names and the include and
            // exclude lists, so it runs before the remote request that sends the app and branch.
            configurationData = updateBuildSessionData(configurationData);

            // A null response leaves the local configuration untouched; otherwise each returned
            // property is written onto configurationData by name.
            ConfigurationResponse remoteConfiguration = getConfigurationFromServer();
            if (remoteConfiguration != null) {//if we have remote configuration, then we override local configuration
                overrideLocalConfiguration(remoteConfiguration, configurationData);
            }
        }

        // Enabling log sending forces file logging on and lifts an OFF level to INFO. Any other
        // level, such as DEBUG, is kept, and a null level stays null.
        if (configurationData.getFeaturesData().isEnableSendLogs()) {
            LogConfiguration logConfiguration = configurationData.getLogConfiguration();
            logConfiguration.setEnabled(true);
            Level logLevel = logConfiguration.getLogLevel();
            if (logLevel != null && logLevel.equals(Level.OFF)) {
                logConfiguration.setLogLevel("INFO");
            }
            logConfiguration.setAppendToFile(true);
        }


        printConfiguration();
        // Proxy system properties are set only for an enabled configuration.
        if (configurationData.isEnabled()) {
            trySetProxy();
        }

        return configurationData;
    }

    /**
     * Reads includes, excludes and the build identifiers from the configurationData field, not
     * from a parameter, so that field must already hold the local configuration.
     */
    private BuildSessionManager createBuildSessionManager() {
        AdditionalArgumentsData additionalArgumentsData = new AdditionalArgumentsData(configurationData.getIncludes(), configurationData.getExcludes());
        return new BuildSessionManager(configurationData.getBuildSessionId(),
                configurationData.getAppName(),
                configurationData.getBuildName(),
                configurationData.getBranchName(),
                additionalArgumentsData,
                new UserMessageHelper("[VelraDex Test Listener]"),
                log);
    }

    /**
     * Copies the app, build and branch names and the package include and exclude lists from the
     * build session data back onto the same instance, which is also returned.
     */
    private ConfigurationData updateBuildSessionData(ConfigurationData configurationData) {
        BuildSessionManager buildSessionManager = createBuildSessionManager();
        // Token, server and proxy are taken from the already merged local configuration.
        BuildSessionData buildSessionData = buildSessionManager.createBuildSessionData(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());

        configurationData.setAppName(buildSessionData.getAppName());
        configurationData.setBuildName(buildSessionData.getBuildName());
        configurationData.setBranchName(buildSessionData.getBranchName());

        AdditionalArgumentsData additionalData = buildSessionData.getAdditionalParams();
        configurationData.setIncludes(additionalData.getPackagesIncluded());
        configurationData.setExcludes(additionalData.getPackagesExcluded());

        return configurationData;
    }

    /**
     * Falls back in order: explicit lab id, then build session id, then app name, then
     * DefaultLabId. For example, with no lab id, build session id "bs-1" and appName "cart", the
     * lab id becomes bs-1.
     */
    private String resolveLabId() {

        String labId = configurationData.getLabId();
        if (!StringUtils.isNullOrEmpty(labId)) {
            return labId;
        }

        labId = configurationData.getBuildSessionId();
        if (!StringUtils.isNullOrEmpty(labId)) {
            return labId;
        }

        labId = configurationData.getAppName();
        if (!StringUtils.isNullOrEmpty(labId)) {
            return labId;
        }

        return "DefaultLabId";
    }

    /**
     * Uses the explicit test stage, else the environment name, else "Unit Tests"; for example,
     * environmentName "QA" with no testStage gives QA.
     */
    private String resolveTestStage() {

        String testStage = configurationData.getTestStage();
        if (!StringUtils.isNullOrEmpty(testStage)) {
            return testStage;
        }

        testStage = configurationData.getEnvironmentName();
        if (!StringUtils.isNullOrEmpty(testStage)) {
            return testStage;
        }

        return "Unit Tests";
    }

    /**
     * Creates a new JsonClient and service proxy on every call, both built from the current
     * configurationData, and returns the service's response, which callers treat as possibly null.
     */
    private ConfigurationResponse getConfigurationFromServer() {
        ConfigurationRequest request = createGetConfigurationRequest();
        JsonClient jsonClient = new JsonClient();
        // Any non-null proxy, even an empty string, turns on proxy use here, while trySetProxy
        // treats an empty proxy as unset.
        if (configurationData.getProxy() != null) {
            jsonClient.setUseProxy(true);
        }

        ConfigurationServiceProxy configurationServiceProxy = new ConfigurationServiceProxy(this.configurationData,
                true, jsonClient, log, errorsManager);
        configurationServiceProxy.start();

        return configurationServiceProxy.sendGetConfigurationRequest(request);
    }

    /**
     * The agent type and version come from EnvironmentData; token, customer id, app, branch and
     * environment name come from the current configuration.
     */
    private ConfigurationRequest createGetConfigurationRequest() {
        EnvironmentData environment = new EnvironmentData();
        ConfigurationRequest request = new ConfigurationRequest();
        request.setToken(configurationData.getToken());
        request.setAgentName(environment.getAgentType());
        request.setAppName(configurationData.getAppName());
        request.setBranch(configurationData.getBranchName());
        request.setEnvironmentName(configurationData.getEnvironmentName());
        request.setAgentVersion(environment.getAgentVersion());
        request.setCustomerId(configurationData.getCustomerId());
        return request;
    }

    /**
     * Changes currentConfiguration in place and returns the same object. Each map key is used as a
     * property name for ReflectionUtils.setValueSafe. Keys it accepts go into the modified list
     * and all others into the failed list, and both lists are reported once after the loop, even
     * when empty.
     */
    private ConfigurationData overrideLocalConfiguration(ConfigurationResponse configurationResponse, ConfigurationData currentConfiguration) {
        Map<String, Object> remoteConfig = configurationResponse.getConfig();
        List<String> modifiedProperties = new ArrayList<>();
        List<String> propertisFailedToModify = new ArrayList<>();
        for (Map.Entry<String, Object> configurationItem : remoteConfig.entrySet()) {
            String propertyName = configurationItem.getKey();
            Object value = configurationItem.getValue();
            if (ReflectionUtils.setValueSafe(currentConfiguration, propertyName, value)) {
                modifiedProperties.add(propertyName);
            } else {
                propertisFailedToModify.add(propertyName);
            }
        }

        fireOnConfigurationOverride(modifiedProperties, propertisFailedToModify);
        return currentConfiguration;
    }


    /**
     * Logs the value of each getter found on the configuration's own class, one line per getter,
     * between banner lines.
     */
    private void printConfiguration() {
        log.info("*************************** Current Configuration **********************************");
        log.info("ConfigurationManager.printConfiguration. Got the following configuration: ");
        log.info("--------------------------------------------------------------------------");
        List<Method> properties = getProperties(configurationData);
        for (Method property : properties) {
            // Skips the token so the credential is not written to the log.
            if (property.getName().equals("getToken")) {
                continue;
            }
            printProperty(property, configurationData);
        }
        log.info("************************************************************************************");
    }

    /**
     * Strips the first "get" from the name, so getAppName logs as "AppName: 'cart'". A getter that
     * throws is logged and recorded in errorsManager, and printing continues with the next one.
     */
    private void printProperty(Method property, Object obj) {
        try {
            String propertyName = property.getName();
            if (propertyName.startsWith("get")) {
                propertyName = propertyName.replaceFirst("get", "");
            }
            log.info("{}: '{}'", propertyName, property.invoke(obj));
        } catch (Exception e) {
            log.error("ConfigurationManager.printConfiguration. Failed to read property. property: '{}'. Error: {}", property, e);
            errorsManager.setLastErrorAsString(e);
        }
    }

    /**
     * getDeclaredMethods returns only methods declared on the runtime class itself, so inherited
     * getters are not included, and the platform does not fix their order. Every name starting
     * with get qualifies except getSystemProperty.
     */
    private List<Method> getProperties(Object obj) {
        Method[] declaredMethods = obj.getClass().getDeclaredMethods();
        List<Method> properties = ListUtils.where(declaredMethods, new SingleFunction<Method, Boolean>() {
            @Override
            public Boolean execute(Method method) {
                return method.getName().startsWith("get") && !method.getName().equals("getSystemProperty");
            }
        });
        return properties;
    }


    /**
     * When both a proxy and a server are configured, sets Java's proxy System Properties
     * for the server's protocol to the configured proxy host and port (port 80 if none is given).
     */
    private void trySetProxy() {
        // tryGetUrl throws an unchecked exception for a value it cannot parse, and that exception
        // leaves this method, getOrLoadConfiguration or the watchdog handler unhandled here.
        String proxy = configurationData.getProxy();
        String server = configurationData.getServer();
        if (isNullOrEmpty(proxy) || isNullOrEmpty(server)) {
            return;
        }
        log.warning("ConfigurationManager.trySetProxy - 'Proxy' is set in the configuration file. Overriding Java's proxy using Java's System Properties.");
        URL proxyUrl = tryGetUrl(proxy, "Proxy");
        URL serverUrl = tryGetUrl(server, "Server");

        // URL.getPort returns -1 when no port is written; for example, proxy "proxy.local:3128"
        // gives port 3128 and "proxy.local" gives 80.
        Integer port = proxyUrl.getPort() != -1 ? proxyUrl.getPort() : 80;
        setProxy(serverUrl.getProtocol(), proxyUrl.getHost(), port);
    }

    private URL tryGetUrl(String url, String valueName) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;//just to make url parsing easier, without this we will have a MalformedURLException
        }
        try {
            URL u = new URL(url);
            return u;
        } catch (MalformedURLException e) {
            log.error("ConfigurationManager.tryGetUrl - Unsupported " + toPrintableValue(valueName) + " value. Value is expected to be a url in the following format 'http(s)://<host>:<port>' but we got the following value: " + toPrintableValue(url), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes JVM-wide system properties, so they apply to the whole process rather than to this
     * manager alone, and they stay set after the configuration changes.
     */
    private void setProxy(String protocol, String host, Integer port) {
        String hostProperty = protocol + ".proxyHost";
        String portProperty = protocol + ".proxyPort";
        System.setProperty(hostProperty, host);
        System.setProperty(portProperty, port.toString());
        log.info("ConfigurationManager.trySetProxy - Set the following System Properties: " + toPrintableValue(hostProperty + "=" + host) + " and " + toPrintableValue(portProperty + "=" + port) + ".");
    }


    /**
     * Collects every finding without stopping at the first. Missing server, app name or customer
     * id, and missing includes when there is no build session id, are errors; the rest are
     * warnings. Each finding is also logged, several warnings at error level.
     */
    public ValidationResult validateConfiguration(ConfigurationData config) {
        ValidationResult validationData = new ValidationResult();
        if (!config.isEnabled()) {
            validationData.addWarning("'Enabled' is set to 'false'. This means that listener is disabled and the collected information will not be reported to the server.");
            log.error("ConfigurationManager.validateConfiguration - 'IsEnabled' is set to 'false'. This means that the EventsServiceProxy & FootprintsServiceProxy are disabled and the collected information will not be reported to the server.");
        }

        if (isNullOrEmpty(config.getServer())) {
            validationData.addError("'Server' is null or empty string. This means that a URL for VelraDex' server is missing.");
            log.error("ConfigurationManager.validateConfiguration - 'Server' is null or empty string. This means that we don't have URL for VelraDex' server.");
        }
        if (isNullOrEmpty(config.getAppName())) {
            validationData.addError("'AppName' is null or empty string. For complete end to end reports, the 'AppName' field should be *identical* to the one used by the Build Scanner.");
            log.error("ConfigurationManager.validateConfiguration - 'AppName' is null or empty string. For complete end to end reports, the 'AppName' field should be *identical* to the one used by the build scanner.");
        }
        if (isNullOrEmpty(config.getCustomerId())) {
            validationData.addError("'CustomerId' is null or empty string. For complete end to end reports, the 'CustomerId' field should be *identical* to the one used by the Build Scanner. Please contact VelraDex in case you don't know your CustomerId.");
            log.error("ConfigurationManager.validateConfiguration - 'CustomerId' is null or empty string.");
        }
        if (isNullOrEmpty(config.getEnvironmentName())) {
            validationData.addWarning("'EnvironmentName' is null or empty string. For complete end to end reports, the 'EnvironmentName' field should be *identical* to the one used by the Build Scanner.");
            log.error("ConfigurationManager.validateConfiguration - 'EnvironmentName' is null or empty string.");
        }

        // Any non-null value, even an empty one, triggers the deprecation warning.
        if (config.getInstrumentedPackages() != null) {
            validationData.addWarning("'InstrumentedPackages' is deprecated. Please use 'includes' option instead. For example, in order to include the 'io.demo' and 'com.company' packages, please set the 'includes' property to 'io.demo.*, com.company.*'.");
            log.warning("ConfigurationManager.validateConfiguration - 'InstrumentedPackages' is deprecated. Please use 'includes' option instead.");
        }

        String includes = config.getIncludes();
        // The includes check runs only when no build session id is set.
        if (isNullOrEmpty(config.getBuildSessionId())) {
            if (isNullOrEmpty(includes)) {
                validationData.addError("'includes' is null or empty string. This means that the Test Listener will NOT report any information at all. For *accurate* code coverage information, the 'includes' field should be *identical* to the one used by the Build Scanner.");
                log.error("ConfigurationManager.validateConfiguration - 'includes' is null or empty string. This means that the agent will NOT report any information at all.");
            } else if (!checkForWildCards(includes)) {
                String msg = "The current value of the 'includes' field is missing a wildcard character (* = any string, ? = any character). For example:'com.example ,io.*.demo, com.?ello.world'\". This possibly means that no information will be sent for the server. Please update the value.";
                validationData.addWarning(msg);
                log.warning("ConfigurationManager.validateConfiguration - " + msg);
            }
        }

        // This check reads the manager's configurationData field rather than the config argument,
        // so getOrLoadConfiguration must have run first; a value of 50, for example, produces a
        // warning.
        if (configurationData.getMaxItemsInQueue() < 100) {
            String message = "'MaxItemsInQueue' is set to " +
                    configurationData.getMaxItemsInQueue() +
                    ". Recommended value is 100.";

            validationData.addWarning(message);
            log.error("ConfigurationManager.validateConfiguration - {}", message);
        }

        return validationData;
    }

    private boolean checkForWildCards(String strToCheck) {
        return strToCheck.contains("*") || strToCheck.contains("?");
    }

    /**
     * Only null and "" count as empty; whitespace such as " " is treated as set.
     */
    private boolean isNullOrEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Wraps any value, including null, in single quotes for log messages, so null becomes 'null'.
     */
    private String toPrintableValue(Object obj) {
        return "'" + obj + "'";
    }

    /**
     * Does nothing when no events receiver is set.
     */
    private void fireOnConfigurationOverride(List<String> modifiedProperties, List<String> propertisFailedToModify) {
        if (events != null) {
            events.onConfigurationOverride(modifiedProperties, propertisFailedToModify);
        }
    }

    //region Watchdog

    private Procedure createGetRemoteConfigurationHandler() {
        // Runs on each watchdog cycle with three outcomes. A null response with no earlier
        // override does nothing. A null response after an override rebuilds the local
        // configuration and notifies listeners. A non-null response overrides the current
        // configuration in place, may set the proxy, and notifies listeners.
        return new Procedure() {
            @Override
            public void execute() {
                log.info("Watchdog loading configuration");
                ConfigurationResponse remoteConfiguration = getConfigurationFromServer();
                if (remoteConfiguration == null) {//means there is no remote configuration, so we should revert back to the local configuration, in case we have changed it before
                    if (!isConfigurationOverriden) {//in case remoteConfiguration is null from the first time, it means we didn't change anything, so let's skip
                        return;
                    }
                    log.info("remote configuration is null. load local configuration {}", configurationData);
                    // Reloading local configuration replaces configurationData with a fresh
                    // instance built from the file and system properties. Lab id, test stage and
                    // build session values are then derived again as in getOrLoadConfiguration.
                    tryGetLocalConfiguration();
                    configurationData.setLabId(resolveLabId());
                    configurationData.setTestStage(resolveTestStage());
                    configurationData = updateBuildSessionData(configurationData);
                    // On revert only the listeners are notified; the events receiver gets no
                    // override report.
                    fireConfigurationChangedEvent(configurationData);
                    isConfigurationOverriden = false;
                    return;
                }

                // Set before applying, so the next null response triggers a revert.
                isConfigurationOverriden = true;
                configurationData = overrideLocalConfiguration(remoteConfiguration, configurationData);
                // A disabled configuration keeps whatever proxy system properties were set
                // earlier.
                if (configurationData.isEnabled()) {
                    trySetProxy();
                }

                fireConfigurationChangedEvent(configurationData);
            }
        };
    }

    public IConfigurationManagerEvents getEvents() {
        return events;
    }

    public void setEvents(IConfigurationManagerEvents events) {
        this.events = events;
    }
    //endregion

    private void tryGetLocalConfiguration() {
        // The file is read first so that system properties override its values.
        configurationData = tryLoadConfigurationFromFile(configFileName);
        configurationData = tryLoadConfigurationFromSystemProperties(configurationData);
    }

    /**
     * Listeners are kept in registration order and called in that order; a listener added twice is
     * called twice.
     */
    public void addListener(IConfigurationListener configurationListener) {
        listeners.add(configurationListener);
    }

    /**
     * A listener that throws ends the loop, so later listeners are not called for that change.
     */
    private void fireConfigurationChangedEvent(ConfigurationData configurationData) {
        for (IConfigurationListener listener : listeners) {
            listener.onConfigurationChanged(configurationData);
        }
    }

    /**
     * Returns the shared static value; no instance or loaded configuration affects it.
     */
    public static int getInterval() {
        return interval;
    }
}
