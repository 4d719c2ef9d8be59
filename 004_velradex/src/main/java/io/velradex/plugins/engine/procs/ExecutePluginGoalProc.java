package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.ExecutionStage;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

/**
 * A goal's procedure: prepares the goal, initializes the plugin execution once per build (token,
 * build session id, agents location), records the module's descriptor and metadata, then runs the
 * goal itself. When the initialization failed the module is skipped by VelraDex.
 */
public abstract class ExecutePluginGoalProc extends PluginGoalProc {

    public ExecutePluginGoalProc(PluginGoal goal) {
        super(goal);
    }

    public abstract PluginExecResult executeGoal();

    /**
     * Called when VelraDex skips the module because the plugin execution could not initialize.
     */
    protected void onProjectSkipped() {
        getGoalLogger().info("{} for module '{}'", PluginExecData.SKIP_VELRADEX_MSG, getModuleName());
    }

    @Override
    public void execute() {
        getGoal().initGoalInternals();
        PluginExecData execData = getExecData();
        // The descriptor is recorded before initialization, so it exists even for skipped modules.
        execData.initProjectDescriptor(getModuleKey(), getGoal());
        // Only the first goal of the build initializes. Later goals reuse that outcome, and a
        // failed initialization is not retried.
        if (execData.getExecStage() == ExecutionStage.init) {
            execData.setInitState(executeSubProc(new InitPluginExecutionProc(getGoal())));
        }
        if (execData.getExecStage() != ExecutionStage.initOk) {
            onProjectSkipped();
            getGoal().onFailure();
            setResultFailure("plugin initialization failed");
            return;
        }
        // When metadata fails, the goal is not run and onFailure is not called.
        if (!executeSubProc(new BuildProjectMetadataProc(getGoal()))) {
            return;
        }
        PluginExecResult goalResult = executeGoal();
        getResult().setResultDetails(goalResult.getResultDetails());
        if (goalResult.isSkipped()) {
            getResult().setSkipped();
        } else if (goalResult.isOk()) {
            setSuccess();
            // postExecute runs only after a successful goal, and onFailure only after a failed
            // one.
            getGoal().postExecute();
        } else {
            getResult().setFailure(goalResult.getErrorMsgs());
            getGoal().onFailure();
        }
    }

    @Override
    public String getName() {
        return getGoal().getName();
    }
}
