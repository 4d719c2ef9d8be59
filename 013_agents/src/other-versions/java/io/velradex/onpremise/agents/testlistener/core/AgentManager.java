/*
 * Runs the test-listener agent as one process-wide instance. It wires a test execution controller,
 * a footprints controller chosen by the configuration, and the notifier and log-file managers,
 * then registers itself and two collaborators as configuration listeners. getInstance with a
 * configuration manager must run first: it builds the instance through the factory and registers a
 * JVM shutdown hook. Only after that do the no-argument accessors and static helpers work. Callers
 * then invoke start and report the end with endExecution, and the shutdown sequence runs at most
 * once, whether called directly or from the hook. The static enabled flag and the held
 * configuration are replaced whenever the configuration manager reports a change.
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
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;
import lombok.Getter;
import lombok.Setter;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgentManager implements ConfigurationListener<TestListenerConfiguration> {

    private static Logger     LOG         = LogFactory.getLogger(AgentManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * Process-wide switch read by isEnabled. It is set from the configuration in the constructor
     * and on every configuration change, and can also be written through setEnabled.
     */
    private static boolean    enabled;
    private static AgentManager   agentInstance;
    /**
     * Guards shutdown so its sequence runs once, even when both an explicit call and the shutdown
     * hook reach it.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();
    private ConfigurationManager configurationManager;
    @Getter
    private final FootprintsControllerApi<TestListenerConfiguration> footprintsController;
    private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;
    private LogFilesManager logFilesManager;
    @Getter
    private CodeCoverageManager codeCoverageManager;
    @Getter @Setter
    private TestListenerConfiguration configurationData;
    @Setter
    private TestExecutionController  testExecutionController;

    /**
     * Only the first call uses the argument: it builds the instance and runs init, so the hook and
     * the exception handler are registered once. Later calls return the same instance and ignore
     * the manager passed in.
     */
    public static synchronized AgentManager getInstance(ConfigurationManager configurationManager) {
        if (agentInstance == null) {
            agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);
            agentInstance.init();
        }
        return agentInstance;
    }

    /**
     * Throws instead of creating, so it only works after the one-argument overload has run.
     */
    public static synchronized AgentManager getInstance() throws IllegalStateException {
        if (agentInstance == null) {
            throw new IllegalStateException("Agent manager is not initialized.");
        }
        return agentInstance;
    }

    public AgentManager(CodeCoverageManager        codeCoverageManager,
                        TestIdTracker              testIdTracker,
                        EventsManager              eventsManager,
                        ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
                        LogFilesManager            logFilesManager,
                        ConfigurationManager       configurationManager)
    {
        this.configurationData               = configurationManager.getConfigurationData();
        this.codeCoverageManager             = codeCoverageManager;
        this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
        this.logFilesManager                 = logFilesManager;
        AgentManager.enabled                 = configurationData.isEnabled();
        this.configurationManager            = configurationManager;

        // Built from the configuration read above. When the colored provider is chosen, the
        // footprints controller created next receives the same test id tracker.
        this.testExecutionController         = new TestExecutionController(eventsManager, testIdTracker,
                                                                           configurationData);
        this.footprintsController            = getFootprintsControllerProvider(configurationData, testIdTracker).
                                                create(codeCoverageManager, configurationData);

        // This registration is what makes onConfigurationChanged run here, and it also lets the
        // footprints controller and events manager receive updated configuration.
        configurationManager.addListeners(this, footprintsController, eventsManager);

        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());
    }

    /**
     * Test execution (TIA and events) is started before remote configuration handling, footprints
     * collection and the notifiers.
     */
    public void start() {
        testExecutionController.start();

        configurationManager.startRemoteConfigHandler();
        footprintsController.start();

        testParticipantsNotifiersManager.start();

        LOG.info("Agent started");
    }

    /**
     * Called once from getInstance. The default exception handler is installed only when the
     * features data enables it.
     */
    private void init() {
        LOG.info("Initializing...");

        Runtime.getRuntime().addShutdownHook(createShutdownHook());
        trySetGeneralExceptionHandler();

        LOG.info("Initialization done");
    }

    /**
     * Static shortcut that throws IllegalStateException if the singleton has not been created yet.
     */
    public static TestExecutionController getTestExecutionController() {
        return getInstance().testExecutionController;
    }

    public static TestSelectionStatus getTestSelectionStatus() {
        return getInstance().testExecutionController.getTestSelectionStatus();
    }

    public String getCurrentTestIdentifier() {
        return testExecutionController.getCurrentTestIdentifier();
    }

    public TIAManager getTiaManager() {
        return testExecutionController.getTiaManager();
    }

    public void endExecution() {
        testExecutionController.sendAllEvents();
        footprintsController.endFootprintsCollection();
    }

    public void shutdown() {

        try {
            LogFactory.getLogManager().setThreadContext(); // needed when running in the shutdown-hook thread

            // getAndSet checks and marks in one atomic step, so a concurrent or repeated caller
            // sees true and returns.
            boolean isAlreadyShutdown = isShutdown.getAndSet(true);
            if (isAlreadyShutdown) {
                AgentManager.LOG.info("Shutdown was already done, skip shutdown() hook");
                return;
            }

            LOG.info("AgentManager.shutdown - Starting shutdown sequence.");
            InstrumentationMonitor.INSTANCE.notifySummary();

            // Components shut down in this order, the logs are sent after all of them, and the
            // lifecycle shutdown event follows.
            footprintsController.shutDown();
            if (configurationManager != null) {
                configurationManager.shutDown();
            }
            testExecutionController.shutDown();
            this.logFilesManager.sendLogs();

            // sends event about agent shutdown
            AgentLifeCycle.notifyShutdown();

            // When this system property is true, a stack dump taken at shutdown is written to the
            // log.
            if (SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown")) {
                StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
            }

            CONSOLE_LOG.status("Done.");
        }
        catch (Exception e) {
            // avoid out-of-scope exceptions
            LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
        }
        finally {
            // Runs on every path, including the early return for a repeated call, so the log
            // manager is stopped each time shutdown is entered.
            LogbackLogManager.stop();
        }
    }


    /**
     * The hook runs this instance's shutdown in a thread named ShutdownHook; the isShutdown flag
     * turns it into a no-op if shutdown already ran.
     */
    private Thread createShutdownHook() {
        Thread shutdownHook = new Thread() {
            public void run() {
                Thread.currentThread().setName("ShutdownHook");
                AgentManager.this.shutdown();
            }
        };
        return shutdownHook;
    }

    /**
     * The existing default handler is captured before being replaced, so it still receives each
     * uncaught exception.
     */
    private void trySetGeneralExceptionHandler() {
        FeaturesData featuresData = configurationData.getFeaturesData();
        if (featuresData.getAddDefaultExceptionHandler()) {
            Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
        }
    }

    /**
     * Logs the thread id and name, passes the exception to the earlier handler when one existed,
     * and then stores it as the last error in the errors manager.
     */
    private Thread.UncaughtExceptionHandler createGlobalErrorHandler(final Thread.UncaughtExceptionHandler previousExceptionHandler) {
        Thread.UncaughtExceptionHandler globalErrorHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId()
                        + ", Thread Name:" + t.getName() + ", Error:", e);
                if (previousExceptionHandler != null) {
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

    /**
     * Compares the footprints flag of the old and new configuration. True to false emits
     * AGENT_MUTED, false to true emits AGENT_UNMUTED, and an unchanged flag emits nothing. The
     * enabled flag and the footprints debug settings are refreshed on every call.
     */
    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");
        boolean withFootprintsBefore = configurationData.isSendFootprints();
        configurationData = configuration;
        enabled = configurationData.isEnabled();

        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());

        if (withFootprintsBefore != configurationData.isSendFootprints()) {
            AgentEventCode eventCode = withFootprintsBefore ? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED;
            AgentLifeCycle.notifyEvent(eventCode);
        }
    }

    /**
     * Marks the agent as already shut down, so later shutdown calls skip the whole sequence and
     * only stop the log manager.
     */
    public void disableShutdownForTests() {
        this.isShutdown.set(true);
    }

    /**
     * Replaces the singleton directly, bypassing the factory and init, so no shutdown hook or
     * exception handler is registered.
     */
    public static void setInstanceForTestsOnly(AgentManager instance) {
        agentInstance = instance;
    }

    /**
     * Protected, so subclasses can change the choice. Anonymous execution gets a provider without
     * the test id tracker; otherwise the colored provider is given the tracker.
     */
    protected FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> getFootprintsControllerProvider(
                                                                TestListenerConfiguration configuration,
                                                                TestIdTracker testIdTracker)
    {

        FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> provider;

        if (configuration.isAnonymousExecution()) {
            provider = new FootprintsControllerProviders.AnonymousFootprintsControllerProvider<>();
        }
        else {
            provider = new FootprintsControllerProviders.ColoredFootprintsControllerProvider<>(testIdTracker);
        }

        return provider;
    }
}
