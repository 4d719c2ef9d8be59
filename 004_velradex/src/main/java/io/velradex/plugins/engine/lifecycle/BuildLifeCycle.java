/*
 * Single enum instance holding one build's plugin state: the PluginExecData, plus the events,
 * execution-id, test-events and heartbeat components, all created in init() around that same exec
 * data. Static synchronized entry points delegate to the instance. initLogger must come before
 * notifyStart, because startPlugin logs through the logger. notifyStart starts the agent, the test
 * events and the heartbeat once; notifyBuildEnd stops them, reports the build end when a scan took
 * place, and for Gradle rebuilds everything through init() so the next start begins from new
 * state.
 */
package io.velradex.plugins.engine.lifecycle;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.onpremise.agentevents.engine.TestExecutionInfo;
import io.velradex.onpremise.agentevents.events.testevents.TestEvent;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.lifecycle.events.PluginAgentEventsController;
import io.velradex.plugins.engine.lifecycle.events.TestEventsController;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

public enum  BuildLifeCycle {
    INSTANCE;

    /**
     * Default ping interval; sl.agentPingSec overrides it, and a value of zero or less turns pings
     * off.
     */
    private static final int DEFAULT_PLUGIN_PING_INTERVAL_SEC = 120;

    /**
     * Volatile so that getExecData, which is not synchronized, sees the object that init()
     * replaces.
     */
    private volatile PluginExecData execData;
    private volatile boolean loggerInitilized = false;
    private volatile boolean started = false;

    @Getter
    @Setter
    private PluginAgentEventsController eventsController;
    @Getter
    @Setter
    private ExecutionIdHandler testExecutionIdHandler;
    @Getter
    @Setter
    private TestEventsController testEventsController;
    @Getter
    @Setter
    private PluginHeartbeatTask pluginHeartbeatTask;

    private Logger logger;

    public synchronized static void initLogger(PluginGoal goal) {
        INSTANCE.setLogger(goal.getLogger());
    }

    public synchronized static void notifyStart(PluginGoal goal) {
        INSTANCE.startPlugin(goal); // should run only on the first call
    }

    public synchronized static void notifyError(String message) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.ERROR, message);
    }

    public static void notifyWarning(String message) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.WARNING, message);
    }

    public synchronized static void startTestStageExecutionForTstListener(PluginGoal goal){
        INSTANCE.startTestStageExecution(goal);
    }

    public synchronized static void notifyInfo(String message) {
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.INFO, message);
    }

    public synchronized static void notifyBuildEnd(PluginGoal goal, BuildEndInfo buildEndInfo, Map<String, String> buildTags) {
        INSTANCE.shutdown(goal, buildEndInfo, buildTags);
    }

    public synchronized static void sendModuleDependencies(ModuleDependencies moduleDependencies) {
        INSTANCE.eventsController.sendModuleDependencies(moduleDependencies);
    }

    public synchronized static CacheSkippedResult sendBuildCachedSkipped(String moduleName) {
        return INSTANCE.eventsController.sendBuildScanCachedSkipped(moduleName);
    }

    public synchronized static void sendTestEvent(TestEvent testEvent, TestExecutionInfo testExecutionInfo) {
        INSTANCE.testEventsController.sendTestEvent(testEvent, testExecutionInfo);
    }

    public synchronized static void flushTestEvents(){
        INSTANCE.testEventsController.flushTestEvents();
    }

    public static PluginExecData getExecData(){
        return INSTANCE.execData;
    }

    public synchronized static boolean isScannedProject(String moduleKey){
        return INSTANCE.execData.isScannedProject(moduleKey);
    }

    public synchronized static boolean isBuildScannerInvoked(){
        return INSTANCE.execData.isBuildScannerInvoked();
    }

    /**
     * Rebuilds all state through init(), discarding the exec data and the controllers.
     */
    public static void resetForTests() {
        INSTANCE.init();
    }

    public static BuildLifeCycle getInstanceForTest() {
        return INSTANCE;
    }

    BuildLifeCycle() {
        init();
    }

    /**
     * execData is created first because each controller takes it in its constructor; the heartbeat
     * is cleared so the next start creates a new one.
     */
    private void init() {
        execData = new PluginExecData();
        started = false;
        loggerInitilized = false;

        eventsController = new PluginAgentEventsController(execData);
        testExecutionIdHandler = new ExecutionIdHandler(execData);
        testEventsController = new TestEventsController(execData);
        pluginHeartbeatTask = null;
    }

    private void setLogger(Logger newLogger) {
        // Once loggerInitilized is true, later calls keep the current logger.
        if (loggerInitilized) {
            return;
        }
        logger = newLogger;
    }

    /**
     * started is set only after every step succeeds, so if startAgent throws, a later notifyStart
     * runs the start again.
     */
    private void startPlugin(PluginGoal goal) {
        if (started) {
            return;
        }
        logger.info("BuildLifeCycle: startPlugin");
        eventsController.startAgent(goal);
        testEventsController.init(execData);
        initHeartbeatTask();
        started = true;
    }

    private void initHeartbeatTask() {
        // An existing task is reused and only started again; start() returns at once if the task
        // is already running.
        if (pluginHeartbeatTask == null) {
            int pingIntervalSecs = SystemPropertiesHelper.getIntProperty("sl.agentPingSec", DEFAULT_PLUGIN_PING_INTERVAL_SEC);
            // For example, sl.agentPingSec=0 leaves pluginHeartbeatTask null, so stopHeartbeatTask
            // has nothing to stop; a value of 5 is raised to 15 by PluginHeartbeatTask.
            if (pingIntervalSecs <= 0) {
                logger.info("ping interval is not defined (value={}), no ping event will be send", pingIntervalSecs);
                return;
            }

            pluginHeartbeatTask = new PluginHeartbeatTask(pingIntervalSecs, eventsController, logger);
        }
        pluginHeartbeatTask.start();
    }

    private void stopHeartbeatTask() {
        if (pluginHeartbeatTask != null) {
            pluginHeartbeatTask.stop();
        }
    }

    private void startTestStageExecution(PluginGoal goal){
        testExecutionIdHandler.startExecution(goal);
    }

    /**
     * The order of shutdown is: stop the pings, stop the test events, end the executions, report
     * the build end, then stop the events controller last so the earlier messages can still be
     * sent.
     */
    private void shutdown(PluginGoal goal, BuildEndInfo buildEndInfo, Map<String, String> buildTags) {
        if (started) {
            logger.info("BuildLifeCycle: shutdown");
            stopHeartbeatTask();
            testEventsController.stop();
            testExecutionIdHandler.endExecution();

            // The build end is reported when the scanner ran, or when this was a scan run that
            // used the scanner cache.
            if (execData.isBuildScannerInvoked() || (buildScanExecution(goal) && buildScanCacheWasUsed())) {
                logger.info("Scanned modules: {}", ToStringFormatter.toString(execData.getProjectsExecData().keySet()));
                eventsController.notifyBuildEnd(goal, buildEndInfo);

                // Tags are sent only when the map is non-null and non-empty.
                if ( (buildTags != null) && (!buildTags.isEmpty()) ){
                    eventsController.sendBuildTags(execData.getBuildSessionId(), buildTags);
                }
            }
            eventsController.stop();
        }

        // Gradle resets even when the plugin never started.
        if (goal.getPluginType() == PluginType.gradle) {
            init();
        }
    }

    private boolean buildScanCacheWasUsed() {
        return execData.buildScannerCacheUsed();
    }

    private boolean buildScanExecution(PluginGoal goal) {
        PluginParameters.GeneralParams generalParams = goal.getParams().getGeneralParams();
        // A scan execution is one that is neither test-only nor a functional-test run.
        return !generalParams.isRunTestOnly() && !generalParams.isRunFunctionalTests();
    }

}
