/*
 * Exposes the plugin engine by wrapping each goal in its matching PluginGoalProc and running it
 * through executeProcedure, which turns the procedure's outcome into a PluginExecResult. Failures
 * are logged to the goal's logger and passed to BuildLifeCycle.notifyError, whether they come back
 * in the result or are thrown. Build-end and dependency calls go straight to BuildLifeCycle. One
 * console logger is tagged once in the static block and shared through getConsoleLog.
 */
package io.velradex.plugins.engine.procsexecutor;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginEngine;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procs.ExecuteBldScanrGoalProc;
import io.velradex.plugins.engine.procs.ExecutePrelistenerGoalProc;
import io.velradex.plugins.engine.procs.ExecuteStaticInstrGoalProc;
import io.velradex.plugins.engine.procs.ExecuteTstListnrGoalProc;

import java.util.Map;

/**
 * Plugin Engine handler, main class to expose the plugin engine.
 */
public class PluginEngineHandler implements PluginEngine {

    public static String CONSOLE_LOG_TAG =  "[SL] [plugin]";
    private static ConsoleLogger CONSOLE_LOG;

    static {
        // Runs once at class load, and the component tag is set before the shared logger is
        // created.
        ConsoleLogger.initComponentTag(CONSOLE_LOG_TAG);
        CONSOLE_LOG = LogFactory.createConsoleLogger();
    }

    public static ConsoleLogger getConsoleLog() {
        return CONSOLE_LOG;
    }

    @Override
    public PluginExecResult executeTstLisnrGoal(PluginGoal tstLisnrGoal) {
        // All four goal entry points run as top-level procedures (isSubProcedure false), so a
        // failed result is also announced through BuildLifeCycle.
        return executeProcedure(new ExecuteTstListnrGoalProc(tstLisnrGoal), false);
    }

    @Override
    public PluginExecResult executeBldScanrGoal(PluginGoal bldScanrGoal) {
        return executeProcedure(new ExecuteBldScanrGoalProc(bldScanrGoal), false);
    }

    @Override
    public PluginExecResult executePreLisnrGoal(PluginGoal preLisnrGoal) {
        return executeProcedure(new ExecutePrelistenerGoalProc(preLisnrGoal), false);
    }

    @Override
    public PluginExecResult executeStaticInstrumentationGoal(PluginGoal staticInstrGoal) {
        return executeProcedure(new ExecuteStaticInstrGoalProc(staticInstrGoal), false);
    }

    @Override
    public void notifyBuildEnd(PluginGoal pluginGoal, BuildEndInfo buildEndInfo, Map<String, String> buildTags) {
        BuildLifeCycle.notifyBuildEnd(pluginGoal, buildEndInfo, buildTags);
    }

    @Override
    public void sendModuleDependencies(PluginGoal pluginGoal, ModuleDependencies moduleDependencies) {
        BuildLifeCycle.sendModuleDependencies(moduleDependencies);
    }

    /**
     * Runs proc and returns its result. A result marked not ok is announced only for top-level
     * calls, because for sub-procedures the parent copies the errors into its own result in
     * executeSubProc. Any exception, even one from a sub-procedure, is logged with its stack
     * trace, turned into a fresh failure result and always announced.
     */
    public static PluginExecResult executeProcedure(PluginGoalProc proc, boolean isSubProcedure) {
        try {
            proc.execute();
            PluginExecResult result = proc.getResult();
            if (!result.isOk() && !isSubProcedure) {
                notifyProcedureError(proc, result.getErrorMsgs().toString());
            }
            return result;
        } catch (Exception e) {
            proc.getGoalLogger().error("Module:'{}', unexpected error", proc.getModuleName(), e);
            PluginExecResult result = createFailureResult(e);
            notifyProcedureError(proc, result.getErrorMsgs().toString());
            return result;
        }
    }

    private static PluginExecResult createFailureResult(Exception e) {
        PluginExecResult result = new PluginExecResult();
        // Takes the exception's own non-empty message, else the cause's toString, else the fixed
        // text. For example, new RuntimeException() with no cause yields "Unhandled error".
        String error =
                StringUtils.isNotEmpty(e.getMessage()) ? e.getMessage() :
                        e.getCause() != null ? e.getCause().toString() : "Unhandled error";
        result.setFailure(error);
        return result;
    }

    private static void notifyProcedureError(PluginGoalProc proc, String error) {
        // The text names the module, the goal and the joined error messages. It goes both to the
        // build life cycle and to the goal's own logger.
        String notification = String.format("Module:'%s', failed execute %s, error:'%s'",
                proc.getModuleName(), proc.getGoal().getName(), error);
        BuildLifeCycle.notifyError(notification);
        proc.getGoalLogger().error(notification);
    }
}
