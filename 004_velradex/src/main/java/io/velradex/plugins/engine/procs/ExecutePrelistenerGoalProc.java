package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;

/**
 * The goal that runs before the build's listeners: it only initializes the plugin execution
 * (token, build session, agents location), which the base procedure does.
 */
public class ExecutePrelistenerGoalProc extends ExecutePluginGoalProc {

    public ExecutePrelistenerGoalProc(PluginGoal goal) {
        super(goal);
    }

    @Override
    public PluginExecResult executeGoal() {
        // This is always ok, so the base procedure marks success and calls postExecute. An
        // initialization failure is still reported there.
        PluginExecResult result = new PluginExecResult();
        result.setOk();
        return result;
    }
}
