/*
 * Base for one goal's work: a subclass implements execute and records its outcome in the result
 * object it holds. PluginEngineHandler.executeProcedure reads that result back after execute
 * returns. Parameter, logger and module accessors all read through the goal. Project data comes
 * from BuildLifeCycle's shared exec data, keyed by module.
 */
package io.velradex.plugins.engine.procsexecutor;

import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;

import lombok.Data;

import org.slf4j.Logger;

/**
 * <pre>
 * abstract class representing a build plugin goal case.
 * each plugin must implement its own version of the execute method.
 * goal object and result object is contained by the case.
 * </pre>
 */
@Data
public abstract class PluginGoalProc {

    private PluginGoal goal;

    /**
     * A fresh result per instance, so a subclass that never sets success or failure returns this
     * default untouched.
     */
    private PluginExecResult result = new PluginExecResult();

    public PluginGoalProc(PluginGoal goal) {
        this.goal = goal;
    }

    public abstract void execute();

    public abstract String getName();

    public void setSuccess() {
        result.setOk();
    }

    public void setResultFailure() {
        result.setFailure();
    }

    public void setResultFailure(String msg) {
        result.setFailure(msg);
    }

    public void setResultFailure(Throwable e) {
        result.setFailure(e.toString());
    }

    /**
     * Returns null typed as whatever the caller needs, so a method with any object return type can
     * record the failure and exit in one return statement.
     */
    public <T> T setFailure(String msg) {
        setResultFailure(msg);
        return null;
    }

    public <T> T setFailure(String msg, Exception e) {
        result.setFailure(msg, e);
        return null;
    }

    public PluginParameters getParams() {
        return goal.getParams();
    }

    public PluginParameters.GeneralParams getGeneralParams() {
        return getParams().getGeneralParams();
    }

    public PluginParameters.BldScanrParams getBldScanrParams() {
        return getParams().getBldScanrParams();
    }

    public PluginParameters.TstLisnrParams getTstLisnrParams() {
        return getParams().getTstListnrParams();
    }

    public PluginParameters.StaticInstrParams getStaticInstrParams() {
        return getParams().getStaticInstrParams();
    }

    public Logger getGoalLogger() {
        return goal.getLogger();
    }

    public String getModuleName() {
        return goal.getModuleName();
    }

    public String getModuleKey() {
        return goal.getModuleKey();
    }

    public ProjectDescriptor getProjectDescriptor() {
        // Looks up the descriptor by this goal's module key in the build-wide exec data.
        return getExecData().getProjectDescriptor(getModuleKey());
    }

    protected PluginExecData getExecData() {
        return BuildLifeCycle.getExecData();
    }

    /**
     * Runs subProc as a sub-procedure, so a failed result is not announced separately. On failure
     * its error messages are copied into this result and false is returned, which leaves the
     * caller to decide whether to stop.
     */
    protected boolean executeSubProc(PluginGoalProc subProc) {
        PluginExecResult tempResult = PluginEngineHandler.executeProcedure(subProc, true);
        if (tempResult.isOk())
            return true;
        result.setFailure(tempResult.getErrorMsgs());
        return false;
    }
}
