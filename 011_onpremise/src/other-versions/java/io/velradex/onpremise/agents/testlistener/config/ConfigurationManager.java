/*
 * Builds the agent's configuration in a fixed order: a JSON file named by the sl.config.file
 * system property or the default name, then system properties, then build session settings fetched
 * from the server when only a build session id is known, then one synchronous remote fetch. Every
 * step writes into one shared ConfigurationData, and the RemoteConfigurationHandler wraps that
 * same instance. When the file is loaded, both the data object and the handler are replaced.
 * prepareConfiguration runs this sequence, validates the result and disables the agent on errors.
 * startRemoteConfigHandler then gives the current handler to a repeating watchdog for periodic
 * refreshes, and shutDown stops it.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationPrinter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.testlistener.main.AgentDescriptorByConfigCreator;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationServiceProxy;
import lombok.Getter;
import lombok.Setter;

import java.io.File;
import java.util.List;

/**
 * Reads start up configuration from the configuration file and from system properties,
 * resolves build session settings and fetches remote configuration.
 */
public class ConfigurationManager {

    /**
     * Resolved as a relative path, so it is looked up in the process working directory unless
     * sl.config.file names another path.
     */
    public static final String DEFAULT_CONFIG_FILE_NAME = "velradex-configuration.json";

    private static Logger LOG = LogFactory.getLogger(ConfigurationManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    // the interval between remote configuration refreshes
    private static int interval = 30 * 1000; // every 30 seconds

    private String configFileName;

    /**
     * Created lazily by startRemoteConfigHandler and null until then.
     */
    private Watchdog watchdog;

    @Getter
    @Setter
    private RemoteConfigurationHandler remoteConfigurationHandler;

    @Getter
    @Setter
    private ConfigurationServiceProxy configurationServiceProxy;

    @Getter
    @Setter
    private BuildSessionServiceProxy buildSessionIdProxy;


    /**
     * Mutable configuration that each loading step writes into; tryLoadConfigurationFromFile may
     * swap in a new instance, so references taken before loading can point to a different object.
     */
    @Getter
    private ConfigurationData configurationData = new ConfigurationData();

    /**
     * Rebuilt on each tryLoadRemoteConfiguration call and null before getOrLoadConfiguration has
     * run.
     */
    @Getter
    private AgentDescriptorByConfigCreator descriptorCreator;

    public ConfigurationManager() {
        // A non-empty sl.config.file value overrides the default file name; a null or empty value
        // falls back to the default.
        String slConfigFile = System.getProperty("sl.config.file");
        if (StringUtils.isNotEmpty(slConfigFile)) {
            this.configFileName = slConfigFile;
        } else {
            this.configFileName = DEFAULT_CONFIG_FILE_NAME;
        }
        this.configurationData = new ConfigurationData();
        // The handler keeps this ConfigurationData instance, so it is recreated whenever
        // configurationData is reassigned (as in tryLoadConfigurationFromFile).
        this.remoteConfigurationHandler = new RemoteConfigurationHandler(configurationData);
    }

    /**
     * Should run after prepareConfiguration, because file loading replaces
     * remoteConfigurationHandler and the watchdog registers whichever handler is current at the
     * time of this call.
     */
    public void startRemoteConfigHandler() {
        if (this.watchdog == null) {
            this.watchdog = WatchDogFactory.createRepeatedWatchdog(getInterval(), "cfg");
        }
        this.watchdog.addOnDoWorkHandler(this.remoteConfigurationHandler);
        this.watchdog.start();
    }

    public void shutDown() {
        // Requires startRemoteConfigHandler to have run first; otherwise watchdog is still null.
        watchdog.stop();
    }

    /**
     * Warnings are logged whether or not the result is valid. An invalid result switches Enabled
     * off on the same object that is returned, so callers receive a disabled configuration instead
     * of an exception.
     */
    public ConfigurationData prepareConfiguration() {
        getOrLoadConfiguration();
        ValidationResult validationResult = ConfigurationValidator.validate(configurationData);
        validationResult.logWarnings(CONSOLE_LOG, "Warning. Invalid configuration: ");
        if (!validationResult.isValid()) {
            configurationData.setEnabled(false);
            validationResult.logErrors(CONSOLE_LOG, "Error. Invalid configuration: ");
            CONSOLE_LOG.info("Invalid configuration. Please fix the above error(s).");
        }
        return configurationData;
    }

    public ConfigurationData getOrLoadConfiguration() {
        // Order matters: the build session lookup needs the id, token and server from the file and
        // system properties, and the remote fetch needs a descriptor built from the completed
        // data.
        tryGetLocalConfiguration();
        //get build session settings if they are configured
        initBuildSessionData();
        //try get remote configuration
        tryLoadRemoteConfiguration();
        LogbackConfigurator.tryConfigureForSendLogsOnShutdown();
        ConfigurationPrinter.printConfiguration(configurationData, "Current");
        return configurationData;
    }

    public static int getInterval() {
        return interval;
    }


    /**
     * When the manager's own configuration has MaxItemsInQueue below 100, for example 50, a second
     * warning is added next to the validator's and is also logged at error level.
     */
    public ValidationResult validateConfiguration(ConfigurationData config) {
        ValidationResult validationData = ConfigurationValidator.validate(config);

        if (this.configurationData.getMaxItemsInQueue() < 100) {
            String message = "'MaxItemsInQueue' is set to " + this.configurationData.getMaxItemsInQueue() + ". Recommended value is 100.";
            validationData.addWarning(message);
            LOG.error("ConfigurationManager.validateConfiguration - {}", message);
        }

        return validationData;
    }

    public void addListeners(List<ConfigurationListener> configurationListeners) {
        // Each listener is added in list order, and duplicates are not filtered out.
        for (ConfigurationListener ls : configurationListeners) {
            this.remoteConfigurationHandler.addListener(ls);
        }
    }

    public void addListener(ConfigurationListener configurationListener) {
        this.remoteConfigurationHandler.addListener(configurationListener);
    }

    public BuildSessionData getBuildSessionData() {
        // Reads whatever initBuildSessionData left in the build session settings, either values
        // supplied up front or values fetched from the server.
        return this.configurationData.getBuildSessionSettings().asBuildSessionData();
    }

    protected ConfigurationData tryLoadConfigurationFromFile() {

        LOG.info("Try to load configuration from '{}', working directory:'{}'", this.configFileName, DefaultDirs.WORKING_DIR);

        try {
            // A relative name resolves against the working directory, which is why the directory
            // is logged above.
            File configFile = new File(configFileName);
            if (configFile.exists()) {
                // Replaces the default object entirely; if parsing throws, the earlier object and
                // handler stay in place.
                this.configurationData = JsonObjectMapper.toObject(configFile, ConfigurationData.class);
                this.remoteConfigurationHandler = new RemoteConfigurationHandler(configurationData);
            } else {
                // A missing file is not an error: the current ConfigurationData is kept and the
                // later steps fill it in.
                LOG.info("Configuration file '{}' not exists in working directory '{}'", this.configFileName, DefaultDirs.WORKING_DIR);
            }

        } catch (Exception e) {
            String errMsg = "Failed to load configuration due to unexpected exception";
            LOG.error("{}:", errMsg, e);
            // Failures are reported to the lifecycle but not rethrown, so loading continues with
            // the previous configuration.
            AgentLifeCycle.notifyException(ConfigurationManager.class, errMsg, e);
        }

        return configurationData;
    }


    protected ConfigurationData tryLoadRemoteConfiguration() {
        // Recreated on every call so the descriptor reflects the data as completed by the earlier
        // steps.
        descriptorCreator = new AgentDescriptorByConfigCreator(configurationData);
        AgentLifeCycle.initEventController(descriptorCreator, configurationData);
        // Performs one fetch synchronously on the calling thread, so remote properties are applied
        // before the configuration is printed.
        this.remoteConfigurationHandler.execute();
        return configurationData;
    }

    // get configuration from file and from system properties
    protected ConfigurationData tryGetLocalConfiguration() {
        // The file is read first, so the system property reader and the labId and testStage
        // resolvers work on the object the file produced.
        tryLoadConfigurationFromFile();

        // Read configuration params for System properties
        ConfigSysPropertiesReader.read(configurationData);

        // Fill or generate labId and testStage
        configurationData.setLabId(ConfigValuesResolver.resolveLabId(configurationData));
        configurationData.setTestStage(ConfigValuesResolver.resolveTestStage(configurationData));

        return configurationData;
    }

    protected void initBuildSessionData() {
        // A plugin run that already supplied full build session settings needs no server call.
        if (configurationData.isExecutedByPlugin() && configurationData.isBuildSessionSettingsConfigured()) {
            //nothing to do since we already got all settings provided by the build session data
            LOG.info("using build-session settings from sys.properties");
            return;
        }

        // Without an id there is nothing to request, so the settings stay as loaded.
        if (StringUtils.isNullOrEmpty(configurationData.getBuildSessionId())) {    //no build-session id configured, can't connect to server to get details
            return;
        }

        getBuildSessionDataFromServer();
    }

    //get build session settings from server, if build session id is configured
    protected void getBuildSessionDataFromServer() {
        // A proxy injected through the setter is kept; otherwise one is built from the token,
        // server and proxy settings loaded earlier.
        if (buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        }

        BuildSessionData buildSessionData = buildSessionIdProxy.getBuildSessionData(configurationData.getBuildSessionId());
        // The fetched values go into the settings held by configurationData, where
        // getBuildSessionData later reads them.
        configurationData.getBuildSessionSettings().applyBuildSessionData(buildSessionData);
    }

}
