/*
 * Builds the test listener's configuration in a fixed order: the local file named by the
 * sl.config.file system property (or the default name), then system properties with lab id and
 * test stage resolved, then build-session data fetched from the server when a build session id is
 * set, then one remote configuration pass. prepareConfiguration runs that chain, deletes default
 * temp files and validates the result, disabling the agent on errors. configurationData and
 * remoteConfigurationHandler are shared state that a successful file load replaces together, so
 * listeners and the watchdog should be attached after loading; startRemoteConfigHandler then
 * repeats the remote pass until shutDown.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationPrinter;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultTempFilesHandler;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfigurationFileReader;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.testlistener.main.AgentDescriptorByConfigCreator;

import lombok.Getter;
import lombok.Setter;

/**
 * <p>
 * This is the first step in agent configuration:
 * 1. reading local configuration
 * 2. downloading remote configuration
 * 3. initialize testListenerConfiguration instance
 * </p>
 */

public class ConfigurationManager {

    public static final String DEFAULT_CONFIG_FILE_NAME = "velradex-configuration.json";
    
    private static Logger LOG = LogFactory.getLogger(ConfigurationManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * 1000 * 60 * 7 = 420000 ms, so the remote configuration is refreshed every seven minutes;
     * being static, every instance uses the same value.
     */
    private static int interval = 1000 * 60 * 7;

    @Getter@Setter
    private RemoteConfigurationHandler<TestListenerConfiguration> remoteConfigurationHandler;

    @Getter@Setter
    private ConfigurationServiceProxy<TestListenerConfiguration> configurationServiceProxy;

    @Getter@Setter
    private BuildSessionServiceProxy buildSessionIdProxy;
    /**
     * Replaced wholesale when a file loads, so a reference taken before loading keeps the
     * constructor's default object.
     */
    @Getter
    private TestListenerConfiguration configurationData;
    /**
     * Fixed at construction; later changes to the system property are not seen.
     */
    private String configFileName;
    /**
     * Created lazily by the first startRemoteConfigHandler call and reused afterwards.
     */
    private Watchdog watchdog;
    @Getter
    private AgentDescriptorByConfigCreator descriptorCreator;

    public ConfigurationManager() {
        // A null or empty property falls back to DEFAULT_CONFIG_FILE_NAME.
        String slConfigFile = System.getProperty("sl.config.file");
        if (StringUtils.isNotEmpty(slConfigFile)) {
            this.configFileName = slConfigFile;
        } else {
            this.configFileName = DEFAULT_CONFIG_FILE_NAME;
        }

        this.configurationData = new TestListenerConfiguration();
        // Bound to this instance; tryLoadConfigurationFromFile binds a new handler to the file's.
        this.remoteConfigurationHandler = new RemoteConfigurationHandler<>(this.configurationData);
    }
    
    /**
     * Registers whichever handler is current at call time, so it should run after
     * getOrLoadConfiguration; a handler built before a file load would keep refreshing the
     * discarded configuration object.
     */
    public void startRemoteConfigHandler() {
        if (watchdog == null) {
            watchdog = WatchDogFactory.createRepeatedWatchdog(getInterval(), "cfg");
        }
        watchdog.addOnDoWorkHandler(this.remoteConfigurationHandler);
        watchdog.start();
    }
    
    /**
     * Requires startRemoteConfigHandler to have run first, because watchdog is only created there.
     */
    public void shutDown() {
        watchdog.stop();
    }
    
    public TestListenerConfiguration prepareConfiguration() {
        getOrLoadConfiguration();
        // Runs after loading, so the temp-file cleanup happens once the logging and lifecycle
        // setup in getOrLoadConfiguration is in place.
        DefaultTempFilesHandler.deleteTempFiles();
        ValidationResult validationResult = ConfigurationValidator.validate(this.configurationData);
        // Warnings are logged whether or not the result is valid.
        validationResult.logWarnings(CONSOLE_LOG, "Warning. Invalid configuration: ");
        // Errors turn the agent off by clearing 'enabled' on the returned object rather than
        // failing, so callers must check isEnabled.
        if(!validationResult.isValid()) {
            this.configurationData.setEnabled(false);
            validationResult.logErrors(CONSOLE_LOG,  "Error. Invalid configuration: ");
            CONSOLE_LOG.info("Invalid configuration. Agent disabled, Please fix the above error(s).");
            AgentLifeCycle.notifyInvalidConfigurationAgentDisabledErrorEvent(validationResult.getErrors());
        }

        return configurationData;
    }
    
    /**
     * Order matters: the local step supplies token, server and buildSessionId needed by the
     * build-session step, and build-session data is applied before the remote pass builds its
     * descriptor from configurationData.
     */
    public TestListenerConfiguration getOrLoadConfiguration() {
        tryGetLocalConfiguration();
        
        initBuildSessionData();
        
        tryLoadRemoteConfiguration();

        // Sends logs before shutdown of jvm
        LogbackConfigurator.tryConfigureForSendLogsOnShutdown();
        // Printed after the remote pass so the output shows the merged values.
        ConfigurationPrinter.printConfiguration(this.configurationData, "Current");
        return this.configurationData;
    }

    // Interval in ms
    public static int getInterval() {
        return interval;
    }

    /**
     * An empty varargs call is a no-op; listeners attach to the current handler, so ones added
     * before a file load are lost when it is replaced.
     */
    public void addListeners(ConfigurationListener<TestListenerConfiguration>... listeners) {

        for (ConfigurationListener<TestListenerConfiguration> ls : listeners) {
            this.remoteConfigurationHandler.addListener(ls);
        }
    }

    public void addListener(ConfigurationListener<TestListenerConfiguration> listener) {
        this.remoteConfigurationHandler.addListener(listener);
    }

    public BuildSessionData getBuildSessionData() {
        // Derived on each call from the build-session settings, so it reflects any data applied by
        // getBuildSessionDataFromServer.
        return this.configurationData.getBuildSessionSettings().asBuildSessionData();
    }

    // Load from the configuration file (sl.config.file or the default file name)
    protected TestListenerConfiguration tryLoadConfigurationFromFile() {
        TestListenerConfiguration loadedConfiguration = SLAgentConfigurationFileReader.loadConfigurationFromFile(
                this.configFileName,
                TestListenerConfiguration.class,
                new SLAgentConfigurationFileReader.ExceptionToCockpitHandler() {
                    @Override
                    public void execute(String errMsg, Exception e) {
                        // Read errors are reported as lifecycle exceptions instead of being thrown
                        // to the caller.
                        AgentLifeCycle.notifyException(ConfigurationManager.class, errMsg, e);
                    }
                });
        // When the reader returns null, the previous configuration object and its handler are kept
        // unchanged.
        if (loadedConfiguration != null) {
            configurationData = loadedConfiguration;
            // A new handler is needed because the old one is bound to the replaced configuration
            // object.
            remoteConfigurationHandler = new RemoteConfigurationHandler<>(configurationData);
        }
        return configurationData;
    }


    protected TestListenerConfiguration tryLoadRemoteConfiguration() {
        // Rebuilt on every call from the current configurationData and exposed through the getter.
        descriptorCreator = new AgentDescriptorByConfigCreator(configurationData);

        AgentLifeCycle.initEventController(descriptorCreator, configurationData);

        // Runs the remote pass once now; startRemoteConfigHandler repeats it on the watchdog.
        this.remoteConfigurationHandler.execute();

        return configurationData;
    }

    protected TestListenerConfiguration tryGetLocalConfiguration() {
        tryLoadConfigurationFromFile();

        // Read after the file so system properties act on the loaded object; lab id and test stage
        // are resolved only once both sources are applied.
        ConfigSysPropertiesReader.read(configurationData);

        configurationData.setLabId(ConfigValuesResolver.resolveLabId(configurationData));

        configurationData.setTestStage(ConfigValuesResolver.resolveTestStage(configurationData));

        return configurationData;
    }

    protected void initBuildSessionData() {
        // A plugin run that already received build-session settings through system properties
        // skips both the identification holder and the server call.
        if (configurationData.isExecutedByPlugin() && configurationData.isBuildSessionSettingsConfigured()){
            LOG.info("using build-session settings from sys.properties");
            return;
        }

        // Without a build session id nothing is set or fetched.
        if (StringUtils.isNullOrEmpty(configurationData.getBuildSessionId())){
            return;
        }

        LOG.debug("setting sl-metadata buildSessionId: '{}'", configurationData.getBuildSessionId());
        AgentIdentificationDataHolder.setBuildSessionId(configurationData.getBuildSessionId());

        getBuildSessionDataFromServer();
    }

    protected void getBuildSessionDataFromServer() {
        // Built lazily from the configuration's token, server and proxy; a proxy supplied through
        // the setter is used as is.
        if (buildSessionIdProxy == null){
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(
                    configurationData.getToken(),
                    configurationData.getServer(),
                    configurationData.getProxy());
        }
        BuildSessionData buildSessionData = buildSessionIdProxy.getBuildSessionData(configurationData.getBuildSessionId());
        configurationData.getBuildSessionSettings().applyBuildSessionData(buildSessionData);
    }

}
