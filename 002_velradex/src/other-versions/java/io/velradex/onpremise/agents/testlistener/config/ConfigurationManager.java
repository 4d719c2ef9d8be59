/*
 * Builds the agent configuration from a local JSON file, overlays system properties, fills in lab
 * id and test stage, and merges in build session data. It may then overwrite fields with values
 * fetched from the server. startRemoteConfigHandler registers a handler on a watchdog that fetches
 * again on every cycle: a non-null response overrides the current object and notifies listeners,
 * and a later null response restores the local configuration once. The handler and the request
 * builder read the configurationData field, so it must be loaded before the watchdog runs.
 * shutDown needs a prior startRemoteConfigHandler that set the watchdog.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationRequest;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationResponse;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.testlistener.utils.EnvironmentData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible to get the configuration values from either a client side configuration file
 * or from the SL Backend for central configuration. It also starts a watchdog that will handle
 * the communication with the SL Backend so it can continue to get updates on the configuration.
 */
public class ConfigurationManager
{
	public final static String DEFAULT_CONFIG_FILE_NAME = "velradex.json";
	
    private static Logger LOG = LogFactory.getLogger(ConfigurationManager.class);

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * 30 seconds in milliseconds; passed to the repeated watchdog as its period.
     */
    private static int interval = 30 * 1000;

    /**
     * Can be replaced by the sl.config.file system property in startRemoteConfigHandler, which
     * affects only local loads that happen after that call.
     */
    private String configFileName;

    /**
     * When true, startRemoteConfigHandler returns at once: no watchdog is created and
     * sl.config.file is not read.
     */
    private boolean ignoreSystemProperty;

    private ErrorsManager errorsManager;

    private Watchdog watchdog;

    private ConfigEventsCollector eventsCollector = new ConfigEventsCollector();

    /**
     * Set only by the watchdog handler after it applies a remote response. The next null response
     * then triggers a single local reload and clears the flag, so further null responses change
     * nothing. An override done inside getOrLoadConfiguration does not set it.
     */
    private boolean isConfigurationOverriden = false;

    /**
     * Notified only from the watchdog handler, never from the first load in
     * getOrLoadConfiguration.
     */
    private List<IConfigurationListener> listeners = new ArrayList<>();

    private BuildSessionData buildSessionData;

    /**
     * The current configuration, loaded locally and possibly overridden
     * by the configuration from the VelraDex Back-end
     */
    protected ConfigurationData configurationData;


    /**
     * The default constructor, uses velradex.json
     */
    public ConfigurationManager(ErrorsManager errorsManager)
    {
        this(DEFAULT_CONFIG_FILE_NAME, errorsManager);
    }

    /**
     * initialize a new instance of the ConfigurationManager class
     *
     * @param configFileName     The configuration file name
     * @param errorsManager The errors manager
     */
    public ConfigurationManager(String configFileName, ErrorsManager errorsManager)
    {
        this(configFileName, false, errorsManager);
    }

    public ConfigurationManager(String configFileName,
                                boolean ignoreSystemProperty,
                                ErrorsManager errorsManager)
    {
        this.configFileName = configFileName;
        this.ignoreSystemProperty = ignoreSystemProperty;
        this.errorsManager = errorsManager;
        // Without this, events stays null and override results are not printed to the console.
        eventsCollector.initEvents();

    }

    public void startRemoteConfigHandler()
    {
        startRemoteConfigHandler(null);
    }

    /**
     * A watchdog passed in is used as is; otherwise a repeated watchdog with the 30-second
     * interval is created. Any handlers the passed watchdog already has are kept.
     */
    public void startRemoteConfigHandler(Watchdog lazyWatchdog)
    {
        if (ignoreSystemProperty)
        {
            return;
        }

        // check system property file name, will set if exists
        String slConfigFile = System.getProperty("sl.config.file");
        if (StringUtils.isNotEmpty(slConfigFile))
        {
            this.configFileName = slConfigFile;
        }

        if (lazyWatchdog != null)
        {
            this.watchdog = lazyWatchdog;
        }
        else
        {
            this.watchdog = WatchDogFactory.createRepeatedWatchdog(getInterval(), "cfg");
        }

        // The handler is registered before start so that the first work cycle already fetches
        // remote configuration.
        watchdog.addOnDoWorkHandler(createGetRemoteConfigurationHandler());
        watchdog.start();
    }

    private Procedure createGetRemoteConfigurationHandler()
    {
        // Runs on each watchdog cycle and takes one of three paths: apply the remote values, do
        // nothing, or revert to the local values.
        return new Procedure()
        {
            @Override
            public void execute()
            {
                LOG.info("Watchdog loading configuration");
                ConfigurationResponse remoteConfiguration = getConfigurationFromServer();
                if (remoteConfiguration != null)
                {
                    isConfigurationOverriden = true;
                    // The override writes into the existing object and returns it, so holders of
                    // the earlier reference see the new values too.
                    configurationData = overrideLocalConfiguration(remoteConfiguration, configurationData);
                    fireConfigurationChangedEvent(configurationData);
                    return;
                }

                // A null response with no earlier remote override leaves the configuration alone
                // and fires no event.
                if (!isConfigurationOverriden)
                {
                    return;
                }

                LOG.info("remote configuration is null. load local configuration {}", configurationData);
                // Reloading rebuilds the configuration from the file and system properties,
                // dropping every value the server had set, and then build session data is resolved
                // again.
                tryGetLocalConfiguration();
                configurationData = resolveBuildSessionData(configurationData);
                fireConfigurationChangedEvent(configurationData);
                isConfigurationOverriden = false;
            }
        };
    }

    /**
     * Requires startRemoteConfigHandler to have run, since the watchdog is assigned only there.
     */
    public void shutDown()
    {
        watchdog.stop();
    }

    /**
     * Loads or reuses the configuration, validates it, adds a warning when MaxItemsInQueue is
     * below 100 (a value of 50 gives "'MaxItemsInQueue' is set to 50. Recommended value is 100."),
     * and prints warnings whether or not the configuration is valid. An invalid configuration is
     * still returned, but with enabled set to false after its errors are printed.
     */
    public ConfigurationData prepareConfiguration()
    {
        ConfigurationData configuration = getOrLoadConfiguration();

        ValidationResult validationResult = ConfigurationValidator.validate(configuration);
        // Reads the field, which holds the same object as configuration once
        // getOrLoadConfiguration has returned.
        if (configurationData.getMaxItemsInQueue() < 100)
        {
            String message = "'MaxItemsInQueue' is set to " + configurationData.getMaxItemsInQueue() + ". Recommended value is 100.";
            validationResult.addWarning(message);
            LOG.error("ConfigurationManager.validateConfiguration - {}", message);
        }

        printErrors(validationResult.getWarnings(), "Warning");
        if (!validationResult.isValid())
        {
            configuration.setEnabled(false);
            printErrors(validationResult.getErrors(), "Error");
            CONSOLE_LOG.info("Invalid configuration. Please fix the above error(s).");
        }

        return configuration;
    }

    /**
     * Loads only when the field is null, but every call, including cached ones, reconfigures
     * Logback and prints the whole configuration again.
     */
    public ConfigurationData getOrLoadConfiguration()
    {
        boolean isConfigurationLoaded = (configurationData != null);
        LOG.debug("getOrLoadConfiguration. Is configurationData loaded?: '{}'", isConfigurationLoaded);
        if (!isConfigurationLoaded)
        {
            tryGetLocalConfiguration();

            // Build session resolution runs before the server call, so the request carries the
            // resolved app and branch names.
            configurationData = resolveBuildSessionData(configurationData);

            ConfigurationResponse remoteConfiguration = getConfigurationFromServer();
            if (remoteConfiguration != null)
            {
                // The return value can be ignored because the override mutates configurationData
                // itself.
                overrideLocalConfiguration(remoteConfiguration, configurationData);
            }
        }

        LogbackConfigurator.tryConfigureForSendLogsOnShutdown();

        ConfigurationPrinter.printConfiguration(configurationData, errorsManager);

        return configurationData;
    }

    /**
     * Never returns null: a missing file or a read or parse failure yields a default
     * ConfigurationData. The failure is also stored in the errors manager. A relative name is
     * resolved against the working directory, as java.io.File does.
     */
    protected ConfigurationData tryLoadConfigurationFromFile(String fileName)
    {
        LOG.info("Try to load configuration from '{}', working directory:'{}'", configFileName, DefaultDirs.WORKING_DIR);

        try
        {
            File configFile = new File(fileName);
            if (configFile.exists())
            {
                return JsonObjectMapper.toObject(new File(fileName), ConfigurationData.class);
            }
            else
            {
                LOG.info("Configuration file '{}' not exists in working directory '{}'", configFileName, DefaultDirs.WORKING_DIR);
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed to load configuration due to unexpected exception:", e);
            errorsManager.setLastErrorAsString(e);
        }
        return new ConfigurationData();
    }

    /**
     * Overwrites app, build and branch names with the creator's result. Includes are replaced only
     * when the result has a non-empty value, while excludes are merged, never replaced.
     */
    protected ConfigurationData resolveBuildSessionData(ConfigurationData configurationData)
    {
        BuildSessionDataCreator buildSessionDataCreator = createBuildSessionDataCreator();
        buildSessionData = buildSessionDataCreator.create(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        configurationData.setAppName(buildSessionData.getAppName());
        configurationData.setBuildName(buildSessionData.getBuildName());
        configurationData.setBranchName(buildSessionData.getBranchName());
        AdditionalArgumentsData additionalData = buildSessionData.getAdditionalParams();
        if (StringUtils.isNotEmpty(additionalData.getPackagesIncluded())) {
            configurationData.setIncludes(additionalData.getPackagesIncluded());
        }
        configurationData.mergeExcludes(additionalData.getPackagesExcluded());

        return configurationData;
    }

    /**
     * Reads the configurationData field rather than a parameter, so the field must already hold
     * the loaded configuration.
     */
    protected BuildSessionDataCreator createBuildSessionDataCreator() {
        AdditionalArgumentsData additionalArgumentsData = new AdditionalArgumentsData(configurationData.getIncludes(), configurationData.getExcludes());
        return new BuildSessionDataCreator(configurationData.getBuildSessionId(),
                configurationData.getAppName(),
                configurationData.getBuildName(),
                configurationData.getBranchName(),
                additionalArgumentsData);
    }

    /**
     * Fallback chain: lab id, then build session id, then app name, then "DefaultLabId". For
     * example, an empty lab id with build session id "abc" gives "abc".
     */
    protected String resolveLabId()
    {
        String labId = configurationData.getLabId();
        if (!StringUtils.isNullOrEmpty(labId))
        {
            return labId;
        }

        labId = configurationData.getBuildSessionId();
        if (!StringUtils.isNullOrEmpty(labId))
        {
            return labId;
        }

        labId = configurationData.getAppName();
        if (!StringUtils.isNullOrEmpty(labId))
        {
            return labId;
        }

        return "DefaultLabId";
    }

    /**
     * Fallback chain: test stage, then environment name, then "Unit Tests".
     */
    protected String resolveTestStage()
    {
        String testStage = configurationData.getTestStage();
        if (!StringUtils.isNullOrEmpty(testStage))
        {
            return testStage;
        }

        testStage = configurationData.getEnvironmentName();
        if (!StringUtils.isNullOrEmpty(testStage))
        {
            return testStage;
        }

        return "Unit Tests";
    }

    /**
     * Builds a new proxy from the current configuration on every call. A null result is treated by
     * both callers as no remote configuration.
     */
    protected ConfigurationResponse getConfigurationFromServer()
    {
        ConfigurationRequest request = createGetConfigurationRequest();
        ConfigurationServiceProxy configurationServiceProxy = new ConfigurationServiceProxy(configurationData, errorsManager);
        return configurationServiceProxy.sendGetConfigurationRequest(request);
    }

    protected ConfigurationRequest createGetConfigurationRequest()
    {
        EnvironmentData environment = new EnvironmentData();
        ConfigurationRequest request = new ConfigurationRequest();
        request.setToken(configurationData.getToken());
        request.setAgentName(environment.getAgentType());
        request.setAppName(configurationData.getAppName());
        request.setBranch(configurationData.getBranchName());
        request.setEnvironmentName(configurationData.getEnvironmentName());
        request.setAgentVersion(EnvironmentData.getAgentVersion());
        request.setCustomerId(configurationData.getCustomerId());
        return request;
    }

    /**
     * Each remote entry is written by property name through reflection. Entries for which
     * setValueSafe returns false are collected as failed rather than stopping the loop. Both lists
     * are then passed to the events object, which prints them.
     */
    protected ConfigurationData overrideLocalConfiguration(ConfigurationResponse configurationResponse, ConfigurationData currentConfiguration)
    {
        Map<String, Object> remoteConfig = configurationResponse.getConfig();
        List<String> modifiedProperties = new ArrayList<>();
        List<String> propertisFailedToModify = new ArrayList<>();

        for (Map.Entry<String, Object> configurationItem : remoteConfig.entrySet())
        {
            String propertyName = configurationItem.getKey();
            Object value = configurationItem.getValue();
            if (ReflectionUtils.setValueSafe(currentConfiguration, propertyName, value))
            {
                modifiedProperties.add(propertyName);
            }
            else
            {
                propertisFailedToModify.add(propertyName);
            }
        }

        eventsCollector.fireOnConfigurationOverride(modifiedProperties, propertisFailedToModify);
        return currentConfiguration;
    }

    /**
     * The order matters: file values first, then system properties on top, and only then lab id
     * and test stage are derived, so they see the final values. Each step assigns the field
     * because resolveLabId and resolveTestStage read the field.
     */
    protected ConfigurationData tryGetLocalConfiguration()
    {
        //Load from file
        configurationData = tryLoadConfigurationFromFile(configFileName);

        //Override with system properties, if exists
        configurationData = ConfigurationProperties.tryLoadConfigurationFromSystemProperties(configurationData);

        // Check if missing some properties and initialize them: labId, testStage
        configurationData.setLabId(resolveLabId());
        configurationData.setTestStage(resolveTestStage());

        return configurationData;
    }

    public IConfigurationManagerEvents getEvents()
    {
        return eventsCollector.events;
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void fireConfigurationChangedEvent(ConfigurationData configurationData)
    {
        for (IConfigurationListener listener : listeners)
        {
            listener.onConfigurationChanged(configurationData);
        }
    }

    public static int getInterval()
    {
        return interval;
    }

    /**
     * Runs the same checks as prepareConfiguration, but it neither prints them nor disables the
     * configuration.
     */
    public ValidationResult validateConfiguration(ConfigurationData config)
    {
        ValidationResult validationData = ConfigurationValidator.validate(config);

        if (config.getMaxItemsInQueue() < 100)
        {
            String message = "'MaxItemsInQueue' is set to " + config.getMaxItemsInQueue() + ". Recommended value is 100.";
            validationData.addWarning(message);
            LOG.error("ConfigurationManager.validateConfiguration - {}", message);
        }

        return validationData;
    }

    public void addListener(IConfigurationListener configurationListener)
    {
        listeners.add(configurationListener);
    }

    /**
     * Holds the events object, which stays null until initEvents is called. While it is null,
     * fireOnConfigurationOverride does nothing.
     */
    static class ConfigEventsCollector
    {
        private IConfigurationManagerEvents events = null;

        void initEvents()
        {
            events = createEvents();
        }

        void fireOnConfigurationOverride(List<String> modifiedProperties, List<String> propertisFailedToModify)
        {
            if (this.events != null)
            {
                this.events.onConfigurationOverride(modifiedProperties, propertisFailedToModify);
            }
        }

        private IConfigurationManagerEvents createEvents()
        {
            return new IConfigurationManagerEvents()
            {
                @Override
                public void onConfigurationOverride(List<String> modifiedProperties, List<String> propertisFailedToModify)
                {
                    String msg = "Overriding local configuration with configuration from the server.";

                    if (modifiedProperties.size() > 0)
                    {
                        msg += " Overridden properties: " + Arrays.toString(modifiedProperties.toArray()) + ".";
                    }
                    if (propertisFailedToModify.size() > 0)
                    {
                        msg += " Properties failed to override: " + Arrays.toString(propertisFailedToModify.toArray()) + ".";
                    }
                    CONSOLE_LOG.println(msg);
                }
            };
        }
    }

    /**
     * Each message is prefixed with the severity, for example "Warning. Invalid configuration:
     * <message>".
     */
    private static void printErrors(List<String> messages, String severity)
    {
        for (String message : messages)
        {
            CONSOLE_LOG.printError(severity + ". Invalid configuration: " + message);
        }
    }

    /**
     * Null until resolveBuildSessionData has run; each later reload replaces it.
     */
    public BuildSessionData getBuildSessionData() {
        return buildSessionData;
    }
}
