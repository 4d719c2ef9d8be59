/*
 * Wires the test listener agent together and drives its lifecycle. getInstance builds one
 * process-wide instance through AgentManagerFactory, then init registers a JVM shutdown hook and,
 * when enabled, a chained default exception handler. The constructor builds the execution
 * controller, clock dispatcher, ignored-tests dictionary and a footprints controller chosen by the
 * coverage manager's type, and registers for configuration updates. start launches the components,
 * endExecution flushes events and ends footprint collection, and shutdown runs once to report
 * ignored tests, stop components and send logs.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.instrument.utils.DebugClassDumper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.cockpit.Junit4RunnerDetectedAggregator;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerAggregator;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerEvent;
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
import io.velradex.onpremise.agents.testlistener.instrument.integrations.SeleniumWeavingHelper;
import io.velradex.onpremise.agents.testlistener.instrument.notifiers.ITestParticipantsNotifiersManager;
import io.velradex.onpremise.agents.tests.IgnoredTestsDictionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the Agent
 */
public class AgentManager implements ConfigurationListener<TestListenerConfiguration> {
    private static Logger LOG = LogFactory.getLogger(AgentManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Static, so it holds the value from the most recently built instance or the latest
     * configuration update, unless setEnabled overwrote it since.
     */
    private static boolean enabled;
    private static AgentManager agentInstance;
    /**
     * Starts false. shutdown flips it with getAndSet, so only the first caller runs the shutdown
     * sequence, whether that caller is the hook thread or an explicit call.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();
    private ConfigurationManager configurationManager;

    /**
     * Chosen in the constructor by the concrete type of the coverage manager. It is null when the
     * manager is neither a CodeCoverageManager nor an ICodeCoverageManagerNgV1.
     */
    @Getter
    private final FootprintsControllerApi<TestListenerConfiguration> footprintsController;
    private final ITestParticipantsNotifiersManager testParticipantsNotifiersManager;
    private LogFilesManager logFilesManager;

    @Getter
    private ICodeCoverageManager codeCoverageManager;

    /**
     * Replaced as a whole by onConfigurationChanged. shutdown reads the build session id, token,
     * server and proxy from whatever value it holds at that moment.
     */
    @Getter @Setter
    private TestListenerConfiguration configurationData;
    @Setter
    private TestExecutionController testExecutionController;
    private TimeClockServiceHandler timeClockServiceProxy;
    private TimeClockDispatcher timeClockDispatcher;

    private final CodeCoverageContextFactory codeCoverageContextFactory;
    @Getter
    private final IgnoredTestsDictionary ignoredTestsDictionary;

    /**
     * Creates the instance on the first call and ignores the argument on later calls, returning
     * the existing one. It is synchronized with the other overload, so init, which adds the
     * shutdown hook, runs only once, for the instance created here.
     */
    public static synchronized AgentManager getInstance(ConfigurationManager configurationManager) {
        if (agentInstance == null) {
            agentInstance = new AgentManagerFactory().createAgentManager(configurationManager);
            agentInstance.init();
        }
        return agentInstance;
    }
    
    /**
     * For callers that run after creation. It throws rather than creating, because it has no
     * configuration manager to build from.
     */
    public static synchronized AgentManager getInstance() throws IllegalStateException {
        if(agentInstance == null) {
            throw new IllegalStateException("Agent manager is not initialized.");
        }
        return agentInstance;
    }

    public AgentManager(ICodeCoverageManager codeCoverageManager, TestIdTracker testIdTracker,
            EventsManager eventsManager,
            ITestParticipantsNotifiersManager testParticipantsNotifiersManager,
            LogFilesManager logFilesManager,
            ConfigurationManager configurationManager,
            OtelExclusionsManager otelExclusionsManager,
            CodeCoverageContextFactory codeCoverageContextFactory,
            AgentInternalEventsNotifier agentInternalEventsNotifier) {

        // Used only by the NgV1 branch further down.
        AgentEventsController agentEventsController = AgentLifeCycle.INSTANCE.getEventsController();
        this.configurationData = configurationManager.getConfigurationData();
        this.codeCoverageManager = codeCoverageManager;
        this.testParticipantsNotifiersManager = testParticipantsNotifiersManager;
        this.logFilesManager = logFilesManager;
        // Overwrites the process-wide static flag with this instance's configuration.
        enabled = configurationData.isEnabled();
        this.configurationManager = configurationManager;
        this.testExecutionController = new TestExecutionController(eventsManager, testIdTracker, configurationData);

        // Built from the same token, server and proxy that the factory used. The dispatcher
        // obtained here feeds the ignored-tests dictionary and the NgV1 footprints controller.
        this.timeClockServiceProxy = new TimeClockServiceHandler(this.configurationData.getToken(), this.configurationData.getServer(), this.configurationData.getProxy());
        this.timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), this.timeClockServiceProxy);
        this.ignoredTestsDictionary = new IgnoredTestsDictionary(timeClockDispatcher);
        this.codeCoverageContextFactory = codeCoverageContextFactory;

        // A CodeCoverageManager gets a provider-built controller, anonymous or colored according
        // to the configuration. An NgV1 manager gets the V2 controller, which also receives the
        // clock dispatcher, events controller, exclusions manager and internal notifier.
        if (codeCoverageManager instanceof CodeCoverageManager) {
            this.footprintsController = getFootprintsControllerProvider(configurationData, testIdTracker).create((CodeCoverageManager)codeCoverageManager, configurationData);
        } else if (codeCoverageManager instanceof ICodeCoverageManagerNgV1) {
            this.footprintsController = FootprintsControllerV2Factory.createFootprintsController(configurationData, (ICodeCoverageManagerNgV1)codeCoverageManager, testIdTracker, this.timeClockDispatcher, agentEventsController, otelExclusionsManager, agentInternalEventsNotifier);
        } else {
            this.footprintsController = null;
        }

        // This instance, the footprints controller and the events manager each receive later
        // configuration updates.
        configurationManager.addListeners(this, this.footprintsController, eventsManager);
        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());

        SeleniumWeavingHelper.setAgentInternalEventsNotifier(agentInternalEventsNotifier);

        // These aggregators are registered again each time an AgentManager is constructed.
        AgentLifeCycle.registerAgentEventAggregator(new Junit4RunnerDetectedAggregator());
        AgentLifeCycle.registerAgentEventAggregator(new TestsIgnoredByCustomerAggregator());
    }

    /**
     * Start to record events and to send them.
     */
    public void start(){
        // Starts components in this order: the test execution controller, remote configuration
        // handling, footprints collection, then participant notifiers. footprintsController must
        // be non-null here.
        testExecutionController.start();
        configurationManager.startRemoteConfigHandler();
        footprintsController.start();
        testParticipantsNotifiersManager.start();
        LOG.info("Agent started");
    }
    
    /**
     * Initialize in preparation for real work
     */
    private void init(){
        LOG.info("Initializing...");
        // The hook thread calls shutdown, so the shutdown sequence also runs on JVM exit when
        // nobody calls shutdown explicitly.
        Runtime.getRuntime().addShutdownHook(createShutdownHook());
        trySetGeneralExceptionHandler();
        LOG.info("Initialization done");
    }

    /**
     * @return the instance of test execution controller
     */
    public static TestExecutionController getTestExecutionController() {
        return getInstance().testExecutionController;
    }

    /**
     * will retrieve the test selection status
     */
    public static TestSelectionStatus getTestSelectionStatus(){
        return getInstance().testExecutionController.getTestSelectionStatus();
    }

    public String getCurrentTestIdentifier() {
        return testExecutionController.getCurrentTestIdentifier();
    }

    public TIAManager getTiaManager(){
        return this.testExecutionController.getTiaManager();
    }

    public void endExecution(){
        // Events are sent before footprint collection ends. Unlike shutdown, this stops no
        // components and leaves the shutdown flag unchanged.
        this.testExecutionController.sendAllEvents();
        this.footprintsController.endFootprintsCollection();
    }

    /**
     * Send all remaining events.
     * Set flag to stopped
     */
    public void shutdown(){
        try {
            // The shutdown hook invocation has its own thread, we need to add a new context for it
            // so the log line will be logged correctly.
            LogFactory.getLogManager().setThreadContext();
            // getAndSet checks and marks in one atomic step. A concurrent or later call, such as
            // the hook after an explicit shutdown, returns here, but the finally block still stops
            // logback for that call.
            boolean isAlreadyShutdown = isShutdown.getAndSet(true);
            if (isAlreadyShutdown) {
                LOG.info("Shutdown was already done, skip shutdown() hook");
                return;
            }

            // Sent first, before any component is shut down, stamped with the time from the clock
            // dispatcher.
            AgentLifeCycle.notifyEvent(new TestsIgnoredByCustomerEvent(ignoredTestsDictionary.getAllTestsIgnoredByCustomer(), timeClockDispatcher.getTimeClock()));

            LOG.info("AgentManager.shutdown - Starting shutdown sequence.");
            InstrumentationMonitor.INSTANCE.notifySummary();
            footprintsController.shutDown();

            if (configurationManager != null) {
                configurationManager.shutDown();
            }
            testExecutionController.shutDown();
            logFilesManager.sendLogs();

            // The lifecycle learns of the shutdown only after the components are stopped and the
            // logs are sent.
            AgentLifeCycle.notifyShutdown();

            // Off unless the system property sl.debug.stackTraceOnShutdown is true. When it is, a
            // stack trace dump tagged "shutdown" is written to the log.
            if (SystemPropertiesHelper.getBoolProperty("sl.debug.stackTraceOnShutdown")) {
                StackTraceDumper.dumpStackTraceToLog(LOG, "shutdown");
            }

            DebugClassDumper.sendBlobsOnShutDown(this.configurationData.getBuildSessionId(), this.configurationData.getToken(), this.configurationData.getServer(), this.configurationData.getProxy());

            CONSOLE_LOG.status("Done.");

        } catch (Exception e) {
            // Any exception skips the remaining steps but is only logged, so the hook thread ends
            // normally and the finally block still runs.
            LOG.error("AgentManager.shutdown - Got exception in Shutdown Hook. Error:", e);
        }
        finally {
            // When using logback, the logger will stop on shutdown of listener.
            LogbackLogManager.stop();
        }
    }

    /**
     * Create the shutdown hook thread
     */
    private Thread createShutdownHook() {
        // Renaming the thread inside run labels the log lines written during shutdown with
        // "ShutdownHook".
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
     * Create and register default exception handler
     */
    private void trySetGeneralExceptionHandler() {
        FeaturesData featuresData = configurationData.getFeaturesData();

        // Runs only when the feature flag is on. The new handler wraps whatever default handler
        // was installed before, so that handler still receives every uncaught exception.
        if(featuresData.getAddDefaultExceptionHandler()) {
            Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(createGlobalErrorHandler(previousExceptionHandler));
        }
    }

    /**
     * Creates the exception handler
     * It will log the exception, pass it to the previous handler and record it in the error manager.
     */
    private Thread.UncaughtExceptionHandler createGlobalErrorHandler(Thread.UncaughtExceptionHandler previousExceptionHandler) {
        Thread.UncaughtExceptionHandler globalErrorHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The throwable is logged, passed to the previous handler, then recorded as the
                // last error. If no handler existed before, previousExceptionHandler is null and
                // only the logging and recording happen.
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
        // Captured before the configuration is replaced so that a switch can be detected. For
        // example, true before and false now sends AGENT_MUTED, false before and true now sends
        // AGENT_UNMUTED, and no change sends nothing.
        boolean withFootprintsBefore = configurationData.isSendFootprints();
        this.configurationData = configuration;
        enabled = configurationData.isEnabled();
        FootprintsDebug.CONFIG.setFootprintsDebugSettings(configurationData.getFootprintsDebugSettings());

        if (withFootprintsBefore != configurationData.isSendFootprints()) {
            AgentEventCode eventCode = withFootprintsBefore ? AgentEventCode.AGENT_MUTED : AgentEventCode.AGENT_UNMUTED;
            AgentLifeCycle.notifyEvent(eventCode);
        }
    }
    
    /**
     * Marks shutdown as already done, so later shutdown calls, including the hook's, skip the
     * sequence; the finally block still stops logback.
     */
    public void disableShutdownForTests() {
        isShutdown.set(true);
    }

    /**
     * @param instance
     *            - Use for test purposes only!
     */
    public static void setInstanceForTestsOnly(AgentManager instance) {
        // Bypasses the factory and init, so no shutdown hook or exception handler is registered
        // for an instance set here.
        agentInstance = instance;
    }

    /**
     * Anonymous executions get a provider without the test-id tracker, and all others get the
     * colored provider built on it. The method is protected, so a subclass can supply a different
     * provider.
     */
    @SuppressWarnings("unchecked")
    protected FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> getFootprintsControllerProvider(TestListenerConfiguration configuration , TestIdTracker testIdTracker){
        FootprintsControllerProviders.FootprintsControllerProvider<?, TestListenerConfiguration> provider;
        if(configuration.isAnonymousExecution()){
            provider = new FootprintsControllerProviders.AnonymousFootprintsControllerProvider<>();
        }
        else {
            provider = new FootprintsControllerProviders.ColoredFootprintsControllerProvider<>(testIdTracker);
        }
        return provider;
    }

    public CodeCoverageContextFactory getCodeCoverageContextFactory() {
        return codeCoverageContextFactory;
    }

}
