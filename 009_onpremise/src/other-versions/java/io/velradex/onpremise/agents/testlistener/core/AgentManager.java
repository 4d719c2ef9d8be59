/*
 * Central singleton of the test listener agent: it wires the test execution controller, the
 * footprints controller, the participant notifiers and the log files manager, and follows
 * configuration updates. getInstance(ConfigurationManager) builds the instance through
 * AgentManagerFactory and runs init, which installs a JVM shutdown hook and optionally a global
 * exception handler. The no-argument getInstance and the static accessors require that step to
 * have happened. start launches the collaborators, endExecution flushes events and ends footprints
 * collection, and shutdown tears everything down at most once, normally from the hook.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Getter;
import lombok.Setter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main class of Test Listener agent. It acts as a
 * singleton and listens to configuration changes.
 *
 */
public class AgentManager implements ConfigurationListener<TestListenerConfiguration> {

    private static Logger LOG = LogFactory.getLogger(AgentManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Static so it can be read through isEnabled without an instance. The constructor and every
     * configuration update overwrite it.
     */
    private static boolean enabled;
    private static AgentManager agentInstance;

    /**
     * Guards shutdown so the sequence runs at most once, whether it is triggered by the hook or
     * called directly.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();
    private ConfigurationManager configurationManager;
    @Getter
    private final FootprintsControllerApi<TestListenerConfiguration> footprintsController;
    private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;
    private LogFilesManager logFilesManager;
    @Getter private CodeCoverageManager codeCoverageManager;

    @Getter @Setter private TestListenerConfiguration configurationData;
    @Setter private TestExecutionController testExecutionController;


    /**
     * Create the one and only instance of agent manager.
     *
     * @param configurationManager - the manager responsible for
     *                             agent configuration and updates.
     *
     * @return an instance of agent manager.
     */
    public static synchronized AgentManager getInstance(ConfigurationManager configurationManager) {
        // Lazy creation under the class lock. The configurationManager argument is used only on
        // the first call and ignored afterwards.
        if (agentInstance == null) {
            agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);
            agentInstance.init();
        }

        return agentInstance;
    }

    /**
     * This method return the singleton instance of agent manager.
     * Any method using this method, ASSUMES the agent manager
     * was already created.
     * @return agent manager singleton instance.
     * @throws IllegalStateException if agent is not created.
     */
    public static synchronized AgentManager getInstance() throws IllegalStateException {
        if (agentInstance == null) {
            throw new IllegalStateException("Agent manager is not initialized.");
        }
        return agentInstance;
    }

    public AgentManager(CodeCoverageManager codeCoverageManager,
                        TestIdTracker testIdTracker,
                        EventsManager eventsManager,
                        ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
                        LogFilesManager logFilesManager,
                        ConfigurationManager configurationManager) {
        // Takes the current configuration snapshot; later changes arrive through
        // onConfigurationChanged.
        this.configurationData = configurationManager.getConfigurationData();
        this.codeCoverageManager = codeCoverageManager;
        this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
        this.logFilesManager = logFilesManager;
        enabled = configurationData.isEnabled();
        this.configurationManager = configurationManager;
        // The controller built here shares the events manager and the test id tracker passed in.
        testExecutionController = new TestExecutionController(eventsManager, testIdTracker, configurationData);
        // The provider is picked from the footprints settings and then builds the controller over
        // the code coverage manager.
        footprintsController = getFootprintsControllerProvider(configurationData, testIdTracker).create(codeCoverageManager, configurationData);

        // Registers this manager, the footprints controller and the events manager so that each
        // receives future configuration updates.
        configurationManager.addListeners(this, footprintsController, eventsManager);

        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());
    }

    /**
     * Start sending events.
     */
    public void start() {
        // Collaborators start in this order: test execution controller, remote configuration
        // handler, footprints controller, participant notifiers.
        testExecutionController.start();
        configurationManager.startRemoteConfigHandler();
        footprintsController.start();
        testParticipantsNotifiersManager.start();
        LOG.info("Agent started");
    }

    private void init() {
        LOG.info("Initializing...");

        // The hook is registered during the first getInstance call, so shutdown also runs at JVM
        // exit when endExecution was never called.
        Runtime.getRuntime().addShutdownHook(createShutdownHook());
        trySetGeneralExceptionHandler();
        LOG.info("Initialization done");
    }

    /**
     * Goes through getInstance, so it throws IllegalStateException when the singleton has not been
     * created.
     */
    public static TestExecutionController getTestExecutionController() {
        return AgentManager.getInstance().testExecutionController;
    }

    public static TIAManager.TestSelectionStatus getTestSelectionStatus() {
        return AgentManager.getInstance().testExecutionController.getTestSelectionStatus();
    }

    public String getCurrentTestIdentifier(){
        return testExecutionController.getCurrentTestIdentifier();
    }

    public TIAManager getTiaManager(){
        return testExecutionController.getTiaManager();
    }

    /**
     * Send all pending events and end footprints collection.
     */
    public void endExecution() {
        // Events are flushed before footprints collection ends.
        testExecutionController.sendAllEvents();
        footprintsController.endFootprintsCollection();

    }

    /**
     * Shutdown the client and the footprints collection.
     * This method is called by the shutdown hook.
     */
    public void shutdown() {
        try {
            LogFactory.getLogManager().setThreadContext();

            // getAndSet makes a second caller, or any call after disableShutdownForTests, return
            // early without repeating the sequence.
            boolean isAlreadyShutdown = isShutdown.getAndSet(true);
            if (isAlreadyShutdown) {
                LOG.info("Shutdown was already done, skip shutdown() hook");
                return;
            }

            LOG.info("AgentManager.shutdown - Starting shutdown sequence.");

            InstrumentationMonitor.INSTANCE.notifySummary();
            // Footprints stop first, then configuration handling, then the test execution
            // controller. Logs are sent only after those, and the lifecycle shutdown notice comes
            // last.
            footprintsController.shutDown();

            if (configurationManager != null) {
                configurationManager.shutDown();
            }

            testExecutionController.shutDown();
            logFilesManager.sendLogs();
            AgentLifeCycle.notifyShutdown();

            // An opt-in stack dump, controlled by the system property
            // sl.debug.stackTraceOnShutdown.
            if(SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown")) {
                StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
            }
            CONSOLE_LOG.status("Done.");
        } catch (Exception ex) {
            // An exception stops the remaining steps but is only logged, not rethrown.
            LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", ex);

        } finally {
            // Runs on every path, including the early return for a repeated shutdown.
            LogbackLogManager.stop();
        }
    }

    private Thread createShutdownHook(){
        Thread shutdownHook = new Thread() {
            @Override
            public void run() {
                // Names the thread so its log lines can be told apart, then runs the shared
                // shutdown sequence.
                Thread.currentThread().setName("ShutdownHook");
                AgentManager.this.shutdown();
            }
        };
        return shutdownHook;
    }

    private void trySetGeneralExceptionHandler() {
        FeaturesData featuresData = configurationData.getFeaturesData();
        // The handler is installed only when the feature flag is set. The previous default handler
        // is captured so it is still called.
        if(featuresData.getAddDefaultExceptionHandler()) {
            Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
        }
    }

    private Thread.UncaughtExceptionHandler createGlobalErrorHandler(Thread.UncaughtExceptionHandler previousExceptionHandler) {
        Thread.UncaughtExceptionHandler globalErrorHandler =  new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Logs the exception first, then passes it to the earlier handler if there was
                // one, and finally records it as the last error.
                LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId() + ", Thread Name:" + t.getName() + ", Error:", e);
                if(previousExceptionHandler != null) {
                    previousExceptionHandler.uncaughtException(t, e);
                }
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        };
        return globalErrorHandler;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AgentManager.enabled = enabled;
    }

    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");

        // The footprints flag is read before the configuration is replaced so that a change can be
        // detected.
        boolean withFootprintsBefore = configurationData.isSendFootprints();
        configurationData = configuration;
        enabled = configurationData.isEnabled();

        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());


        if(withFootprintsBefore != configurationData.isSendFootprints()){
            // Example: sendFootprints true before and false now gives AGENT_MUTED, false to true
            // gives AGENT_UNMUTED, and no event is sent when it is unchanged.
            AgentEventCode eventCode = withFootprintsBefore? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED;
            AgentLifeCycle.notifyEvent(eventCode);
        }
    }

    public void disableShutdownForTests() {
        // Marks shutdown as done, so the hook or any later shutdown call skips the sequence.
        isShutdown.set(true);
    }

    public static void setInstanceForTestsOnly(AgentManager instance) {
        // Replaces the singleton directly, bypassing factory creation and init.
        AgentManager.agentInstance = instance;
    }

    protected FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> getFootprintsControllerProvider(TestListenerConfiguration configuration, TestIdTracker testIdTracker){
        FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> provider;
        // Three cases. With V6 footprints off, FootprintsManagerProvider is used. With V6 on and
        // an anonymous execution, the anonymous provider is used. With V6 on otherwise, the
        // colored provider is used. Only the first and last receive the test id tracker.
        if (!configuration.getFootprintsSettings().isFootprintsEnableV6()) {
            provider =  new FootprintsControllerProviders.FootprintsManagerProvider<>(testIdTracker);
        }
        else if (configuration.isAnonymousExecution()) {
            provider = new FootprintsControllerProviders.AnonymousFootprintsControllerProvider<>();
        }
        else {
            provider = new FootprintsControllerProviders.ColoredFootprintsControllerProvider<>(testIdTracker);
        }
        return provider;
    }

}
