/*
 * Holds the one test-listener agent manager that wires configuration, test execution tracking,
 * footprints collection and participant notifiers together, and tears them down at JVM exit. The
 * first call to getInstance(ConfigurationManager) builds the instance through AgentManagerFactory
 * and then runs init, which registers a shutdown hook and, if a feature flag allows, a global
 * uncaught-exception handler. Calls to the no-argument getInstance, and to the static accessors
 * built on it, throw until that first call has run. The constructor picks a footprints controller
 * by the concrete coverage manager type and registers itself, that controller and the events
 * manager as configuration listeners, so configuration updates reach onConfigurationChanged. The
 * caller must invoke start separately, and the body of shutdown runs at most once per instance
 * because of an atomic flag.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.instrument.utils.DebugClassDumper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerProviders;
import io.velradex.onpremise.agents.java.footprints.core.FootprintsControllerV2Factory;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.Setter;

public class AgentManager implements ConfigurationListener<TestListenerConfiguration> {
    
    private static Logger LOG = LogFactory.getLogger(AgentManager.class);

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    
    /**
     * Static, so it is shared by all instances; the constructor and onConfigurationChanged
     * overwrite it from the configuration, and setEnabled overwrites it directly.
     */
    private static boolean enabled;
    
    /**
     * Assigned only by the first getInstance(ConfigurationManager) call or by
     * setInstanceForTestsOnly.
     */
    private static AgentManager agentInstance;
    
    /**
     * Becomes true on the first shutdown call or through disableShutdownForTests; after that,
     * shutdown returns early.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();
    
    private ConfigurationManager configurationManager;

    /**
     * Null when the coverage manager is neither a CodeCoverageManager nor an
     * ICodeCoverageManagerNgV1.
     */
    @Getter
    private final FootprintsControllerApi<TestListenerConfiguration> footprintsController;
    private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;
    private LogFilesManager logFilesManager;
    @Getter
    private ICodeCoverageManager codeCoverageManager;
    
    /**
     * Starts as the snapshot read in the constructor and is replaced by onConfigurationChanged;
     * shutdown reads it for the build session id, token, server and proxy.
     */
    @Getter
    @Setter
    private TestListenerConfiguration configurationData;
    
    @Setter
    private TestExecutionController testExecutionController;

    private TimeClockServiceHandler timeClockServiceProxy;
    private TimeClockDispatcher timeClockDispatcher;

    @Getter
    private final CodeCoverageContextFactory codeCoverageContextFactory;

    
    /**
     * The class lock means concurrent first callers create one manager only. Once an instance
     * exists, the argument is ignored. init runs right after construction, so each instance
     * created here registers its shutdown hook once.
     */
    public static synchronized AgentManager getInstance(ConfigurationManager configurationManager) {
        if (agentInstance == null) {
            agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);
            agentInstance.init();
        }
        
        return agentInstance;
    }

    /**
     * Throws until the other overload has run, unless setInstanceForTestsOnly has supplied an
     * instance.
     */
    public static synchronized AgentManager getInstance() throws IllegalStateException {
        if (agentInstance == null) {
            throw new IllegalStateException("Agent manager is not initialized.");
        }

        return agentInstance;
    }

    
    /**
     * Reads one configuration snapshot from configurationManager and passes it to every
     * collaborator built here. This also overwrites the static enabled flag.
     */
    public AgentManager(ICodeCoverageManager codeCoverageManager,
            TestIdTracker testIdTracker,
            EventsManager eventsManager,
            ITestParticipantsNotifiersManager testParticipantsNotifiersManager, LogFilesManager logFilesManager,
            ConfigurationManager configurationManager, OtelExclusionsManager otelExclusionsManager,
            CodeCoverageContextFactory codeCoverageContextFactory) {
        AgentEventsController agentEventsController = AgentLifeCycle.INSTANCE.getEventsController();
        configurationData = configurationManager.getConfigurationData();
        this.codeCoverageManager = codeCoverageManager;
        this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
        this.logFilesManager = logFilesManager;
        enabled = configurationData.isEnabled();
        this.configurationManager = configurationManager;

        testExecutionController = new TestExecutionController(eventsManager, testIdTracker, configurationData);

        // Builds a time clock handler from the token, server and proxy, then obtains the
        // dispatcher keyed by the agent id; the V2 footprints controller needs this dispatcher.
        timeClockServiceProxy =  new TimeClockServiceHandler(
            configurationData.getToken(),
            configurationData.getServer(),
            configurationData.getProxy()
        );


        timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), timeClockServiceProxy);
        this.codeCoverageContextFactory = codeCoverageContextFactory;
        // CodeCoverageManager is tested first, so a manager that matched both types would take the
        // provider path. On that path, getFootprintsControllerProvider picks an anonymous or a
        // colored provider.
        if (codeCoverageManager instanceof CodeCoverageManager) {
            footprintsController = this.getFootprintsControllerProvider(configurationData, testIdTracker)
                      .create((CodeCoverageManager) codeCoverageManager, configurationData);
        } else if (codeCoverageManager instanceof ICodeCoverageManagerNgV1) {
            footprintsController = FootprintsControllerV2Factory.createFootprintsController(
                  configurationData,  (ICodeCoverageManagerNgV1) codeCoverageManager, testIdTracker, timeClockDispatcher,
                  agentEventsController, otelExclusionsManager, codeCoverageContextFactory);
        } else {
            footprintsController = null;
        }

        // Runs after footprintsController is assigned, so the chosen controller, or null, is what
        // gets registered.
        configurationManager.addListeners(this, footprintsController, eventsManager);

        // Pushes the debug settings into the global FootprintsDebug holder; onConfigurationChanged
        // repeats this on every update.
        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());
    }
    
    /**
     * Not called by getInstance, so the caller must invoke it after construction. It starts the
     * test execution controller, then the remote configuration handler, then footprints, then the
     * participant notifiers.
     */
    public void start() {
        testExecutionController.start();
        configurationManager.startRemoteConfigHandler();
        footprintsController.start();
        testParticipantsNotifiersManager.start();

        LOG.info("Agent started");
    }
    
    /**
     * The hook makes shutdown run when the JVM exits. The exception handler is installed only when
     * the features data asks for it.
     */
    private void init() {
        LOG.info("Initializing...");
        Runtime.getRuntime().addShutdownHook(createShutdownHook());
        trySetGeneralExceptionHandler();
        LOG.info("Initialization done");
    }
    

    /**
     * Goes through getInstance(), so it throws IllegalStateException before the manager has been
     * created.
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


    /**
     * Sends the queued test events, then ends footprints collection. It does not set isShutdown,
     * so shutdown still runs its full sequence later.
     */
    public void endExecution() {
        testExecutionController.sendAllEvents();
        footprintsController.endFootprintsCollection();
    }

    /**
     * Steps run in a fixed order: instrumentation summary, footprints, configuration manager, test
     * execution, log upload, lifecycle notification, optional stack dump, debug class blobs, then
     * console status. An exception in any step is logged and skips the remaining steps. Logback is
     * stopped in finally, which also runs on the early return of a repeated call.
     */
    public void shutdown() {
        try {
            LogFactory.getLogManager().setThreadContext();
            // getAndSet is atomic, so when the shutdown hook and an explicit call race, only the
            // first one gets false and continues.
            boolean isAlreadyShutdown = isShutdown.getAndSet(true);
            if(isAlreadyShutdown) {
                LOG.info("Shutdown was already done, skip shutdown() hook");
                return;
            }
            LOG.info("AgentManager.shutdown - Starting shutdown sequence.");
            InstrumentationMonitor.INSTANCE.notifySummary();

            footprintsController.shutDown();
            if (configurationManager != null) {
                configurationManager.shutDown();
            }
            testExecutionController.shutDown();
            logFilesManager.sendLogs();

            AgentLifeCycle.notifyShutdown();

            // The stack dump is written only when the system property
            // sl.debug.stackTraceOnShutdown is true.
            if (SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown")) {
                StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
            }

            DebugClassDumper.sendBlobsOnShutDown(configurationData.getBuildSessionId(),
                    configurationData.getToken(),
                    configurationData.getServer(),
                    configurationData.getProxy());

            CONSOLE_LOG.status("Done.");
        }
        catch(Exception e) {
            LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
        }
        finally {
           LogbackLogManager.stop();
        }
    }
    
    /**
     * The thread renames itself when the JVM runs it, so log lines from shutdown carry the name
     * ShutdownHook.
     */
    private Thread createShutdownHook() {
        Thread shutdownHook = new Thread() {
            @Override 
            public void run() {
                Thread.currentThread().setName("ShutdownHook");
                shutdown();
            }
        };
        
        return shutdownHook;
    }


    /**
     * Captures the current default handler before replacing it, so the handler that was there
     * before is still invoked.
     */
    private void trySetGeneralExceptionHandler() {
        FeaturesData featuresData = configurationData.getFeaturesData();
        if (featuresData.getAddDefaultExceptionHandler()) {

            UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
        }
    }

    /**
     * Logs the thread id, name and error, delegates to the previous handler if there was one, then
     * records the error in ErrorsManager. If the previous handler throws, the recording step is
     * skipped.
     */
    private UncaughtExceptionHandler createGlobalErrorHandler(final UncaughtExceptionHandler previousExceptionHandler) {
        UncaughtExceptionHandler globalErrorHandler = new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LOG.error("AgentManager.globalErrorHandler - Got unexpected exception. Thread ID:" + t.getId() + ", Thread Name:"  + t.getName() + ", Error:", e);
                if (previousExceptionHandler != null) {
                    previousExceptionHandler.uncaughtException(t, e);
                }

                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        };

        return globalErrorHandler;
    }

    /**
     * Reflects the configuration most recently applied, or the last setEnabled call.
     */
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setEnabled(boolean enabled) {
        AgentManager.enabled = enabled;
    }
    

    /**
     * Compares sendFootprints before and after the swap. For example, true then false emits
     * AGENT_MUTED, false then true emits AGENT_UNMUTED, and an unchanged value emits nothing.
     */
    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");
        boolean withFootprintsBefore = configurationData.isSendFootprints();
        this.configurationData = configuration;
        enabled = configurationData.isEnabled();
        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());
        if (withFootprintsBefore != configurationData.isSendFootprints()) {
            AgentEventCode eventCode = withFootprintsBefore ? AgentEventCode.AGENT_MUTED :  AgentEventCode.AGENT_UNMUTED;
            AgentLifeCycle.notifyEvent(eventCode);
        }
    }
    
    /**
     * Marks the manager as already shut down, so a later shutdown call, including the JVM hook,
     * logs and returns. Logback is still stopped in finally.
     */
    public void disableShutdownForTests() {
        isShutdown.set(true);
    }

    /**
     * Replaces the singleton without running init, so no shutdown hook or exception handler is
     * registered for this instance.
     */
    public static void setInstanceForTestsOnly(AgentManager instance) {
        agentInstance = instance;
    }

    /**
     * Anonymous executions get a provider with no test id tracker; all others get the colored
     * provider bound to testIdTracker. Subclasses may override this choice.
     */
    protected FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> getFootprintsControllerProvider(TestListenerConfiguration configuration,
                                                                        TestIdTracker testIdTracker) {
        FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> provider;
        if (configuration.isAnonymousExecution()) {
            provider = new FootprintsControllerProviders.AnonymousFootprintsControllerProvider<>();
        } else {
            provider = new FootprintsControllerProviders.ColoredFootprintsControllerProvider<>(testIdTracker);
        }
        return provider;
    }
}
