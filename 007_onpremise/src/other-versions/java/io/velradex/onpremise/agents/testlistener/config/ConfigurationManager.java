/*
 * Assembles the test listener's configuration and keeps it updated from the server.
 * getOrLoadConfiguration loads the JSON file named by sl.config.file or the default name, overlays
 * system properties and resolves lab id and test stage. It then fetches build-session data when
 * needed, creates the descriptor and event controller, runs the remote handler once, and
 * configures logging before printing. prepareConfiguration wraps this with temp-file cleanup and
 * validation, and startRemoteConfigHandler then runs the same handler repeatedly on a watchdog.
 * configurationData and remoteConfigurationHandler are shared state that a successful file load
 * replaces together.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationPrinter;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultTempFilesHandler;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfigurationFileReader;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.logback.LogbackConfigurator;
import io.velradex.onpremise.agents.testlistener.main.AgentDescriptorByConfigCreator;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationServiceProxy;
import lombok.Getter;
import lombok.Setter;

/**
 * This Class is used to run and watch the configuration inside the remoteConfigurationHandler
 */
public class ConfigurationManager {
    public static final String DEFAULT_CONFIG_FILE_NAME = "velradex-configuration.json";
    private static Logger LOG = LogFactory.getLogger(ConfigurationManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * This value is shared by all instances through the static getInterval and is the period given
     * to the repeated watchdog.
     */
    private static int interval = 30000;

    private String configFileName;

    private Watchdog watchdog;
    @Getter @Setter private RemoteConfigurationHandler remoteConfigurationHandler;
    @Getter @Setter private ConfigurationServiceProxy configurationServiceProxy;
    @Getter @Setter private BuildSessionServiceProxy buildSessionIdProxy;
    @Getter private TestListenerConfiguration configurationData = new TestListenerConfiguration();
    @Getter private AgentDescriptorByConfigCreator descriptorCreator;

    public ConfigurationManager() {
        // This is read with System.getProperty directly, unlike the sl.* properties in
        // ConfigSysPropertiesReader; an empty value falls back to the default file name.
        String slConfigFile = System.getProperty("sl.config.file");
        if (StringUtils.isNotEmpty(slConfigFile)) {
            configFileName = slConfigFile;
        } else {
            configFileName = DEFAULT_CONFIG_FILE_NAME;
        }
        configurationData = new TestListenerConfiguration();
        // The handler is bound to the configuration object that exists now.
        // tryLoadConfigurationFromFile rebinds it when it replaces configurationData.
        remoteConfigurationHandler = new RemoteConfigurationHandler(this.configurationData);
    }

    /**
     * Call this after getOrLoadConfiguration: the handler registered here is the field's current
     * value, and a later file load replaces the field without touching the watchdog. The watchdog
     * is created only once and reused afterwards.
     */
    public void startRemoteConfigHandler() {
        if (this.watchdog == null) {
            this.watchdog = WatchDogFactory.createRepeatedWatchdog(getInterval(), "cfg");
        }
        this.watchdog.addOnDoWorkHandler(remoteConfigurationHandler);
        this.watchdog.start();
    }

    public void shutDown() {
        // This requires startRemoteConfigHandler to have run first, since watchdog is assigned
        // only there.
        this.watchdog.stop();
    }

    public TestListenerConfiguration prepareConfiguration() {
        this.getOrLoadConfiguration();
        DefaultTempFilesHandler.deleteTempFiles();
        // Validation runs on the fully merged configuration. Warnings are always logged, while
        // errors disable the agent; the configuration is returned to the caller in both cases.
        ValidationResult validationResult = ConfigurationValidator.validate(this.configurationData);
        validationResult.logWarnings(CONSOLE_LOG, "Warning. Invalid configuration: ");
        if (!validationResult.isValid()) {
            this.configurationData.setEnabled(false);
            validationResult.logErrors(CONSOLE_LOG, "Error. Invalid configuration: ");
            CONSOLE_LOG.info("Invalid configuration. Please fix the above error(s).");
        }
        return configurationData;
    }

    public TestListenerConfiguration getOrLoadConfiguration() {
        tryGetLocalConfiguration();
        initBuildSessionData(); // skipped when executed by plugin with build-session settings already configured
        tryLoadRemoteConfiguration();
        LogbackConfigurator.tryConfigureForSendLogsOnShutdown();
        ConfigurationPrinter.printConfiguration(configurationData, "Current");
        return configurationData;
    }

    public static int getInterval() {
        return interval;
    }

    /**
     * Listeners go to whichever handler the field holds at call time. Add them after loading,
     * because a successful file load replaces the handler and earlier listeners stay on the
     * discarded one.
     */
    public void addListeners(ConfigurationListener<TestListenerConfiguration>... listeners) {
        for (ConfigurationListener<TestListenerConfiguration> ls : listeners) {
            remoteConfigurationHandler.addListener(ls);
        }
    }

    public void addListener(ConfigurationListener<TestListenerConfiguration> listener) {
        remoteConfigurationHandler.addListener(listener);
    }

    /**
     * This is derived on each call from the current build-session settings, so it reflects any
     * data applied by getBuildSessionDataFromServer.
     */
    public BuildSessionData getBuildSessionData() {
        return configurationData.getBuildSessionSettings().asBuildSessionData();
    }

    protected TestListenerConfiguration tryLoadConfigurationFromFile() {
        // Load errors are forwarded to AgentLifeCycle.notifyException; a null result keeps the
        // existing configuration and handler.
        TestListenerConfiguration loadedConfiguration = SLAgentConfigurationFileReader
                .loadConfigurationFromFile(this.configFileName, TestListenerConfiguration.class, new SLAgentConfigurationFileReader.ExceptionToCockpitHandler() {
                    @Override
                    public void execute(String errMsg, Exception e) {
                        AgentLifeCycle.notifyException(ConfigurationManager.class, errMsg, e);
                    }
                });
        if (loadedConfiguration != null) {
            this.configurationData = loadedConfiguration;
            remoteConfigurationHandler = new RemoteConfigurationHandler(this.configurationData);
        }
        return configurationData;
    }

    protected TestListenerConfiguration tryLoadRemoteConfiguration() {
        // refresh the descriptor from the current configuration data
        this.descriptorCreator = new AgentDescriptorByConfigCreator(this.configurationData);
        // The event controller is initialized with the new descriptor before the handler runs.
        // This call runs the handler once directly; repeated runs come from the watchdog.
        AgentLifeCycle.initEventController(this.descriptorCreator, this.configurationData);
        remoteConfigurationHandler.execute();
        return this.configurationData;
    }

    protected TestListenerConfiguration tryGetLocalConfiguration() {
        tryLoadConfigurationFromFile();
        // Order matters: file values come first, then system properties overwrite them, then lab
        // id and test stage are resolved from the merged data.
        ConfigSysPropertiesReader.read(configurationData);
        configurationData.setLabId(ConfigValuesResolver.resolveLabId(configurationData));
        configurationData.setTestStage(ConfigValuesResolver.resolveTestStage(configurationData));
        return configurationData;
    }

    protected void initBuildSessionData() {
        // Example: executedByPlugin true with configured build-session settings returns here.
        // executedByPlugin true with settings not configured and a build session id present still
        // falls through to the server fetch.
        if (configurationData.isExecutedByPlugin() && configurationData.isBuildSessionSettingsConfigured()) {
            LOG.info("using build-session settings from sys.properties");
            return;
        }
        if (StringUtils.isNullOrEmpty(configurationData.getBuildSessionId())) {
            // no build session id configured, nothing to fetch
            return;
        }
        getBuildSessionDataFromServer();
    }

    protected void getBuildSessionDataFromServer() {
        // The proxy is built lazily from token, server and proxy only when none was assigned
        // through the setter, so an assigned proxy is reused.
        if (this.buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        }
        BuildSessionData buildSessionData = buildSessionIdProxy.getBuildSessionData(configurationData.getBuildSessionId());
        configurationData.getBuildSessionSettings().applyBuildSessionData(buildSessionData);
    }

}
