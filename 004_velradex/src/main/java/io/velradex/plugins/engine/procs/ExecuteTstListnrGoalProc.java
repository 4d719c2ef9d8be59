/*
 * Runs the test-listener goal. In scan-only mode it returns a skipped result. Otherwise it marks
 * the start of the test stage in BuildLifeCycle and then runs BuildTstLisnrCliProc through
 * PluginEngineHandler. For a Maven project that is skipped, it makes sure 'velradexArgLine' and
 * 'argLine' exist on the project's properties, filling in an empty string only where a value is
 * missing.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;

import java.util.Properties;

/**
 * Executes the test listener goal through a CLI procedure.
 */
public class ExecuteTstListnrGoalProc extends ExecutePluginGoalProc {

    private static final String VELRADEX_ARG_LINE = "velradexArgLine";
    private static final String ARG_LINE = "argLine";


    public ExecuteTstListnrGoalProc(PluginGoal goal) {
        super(goal);
    }

    /**
     * In MAVEN, for projects skipped by VelraDex, sets the properties 'velradexArgLine'
     * and 'argLine' to empty values when they are not defined.
     */
    @Override
    protected void onProjectSkipped() {
        super.onProjectSkipped();
        // Only Maven projects get the property defaults; other plugin types return after the base
        // handling.
        if (getGoal().getPluginType() != PluginType.maven) {
            return;
        }

        ProjectDescriptor descriptor = getProjectDescriptor();
        if (descriptor == null || descriptor.getProperties() == null)
            return;

        Properties properties = descriptor.getProperties();
        // Properties that already have a value, including an empty one, are left unchanged.
        if (properties.getProperty(VELRADEX_ARG_LINE) == null) {
            getGoalLogger().info("Setting empty property '{}'='' for module skipped by VelraDex", VELRADEX_ARG_LINE);
            properties.setProperty(VELRADEX_ARG_LINE, "");
        }
        if (properties.getProperty(ARG_LINE) == null) {
            getGoalLogger().info("Setting empty property '{}'='' for module skipped by VelraDex", ARG_LINE);
            properties.setProperty(ARG_LINE, "");
        }

    }

    @Override
    public PluginExecResult executeGoal() {
        if (this.getGeneralParams().isRunScanOnly()) {
            getGoalLogger().info("skip test-listener: scan-only mode");
            PluginExecResult execResult = new PluginExecResult();
            execResult.setSkipped();
            return execResult;
        }
        // The test stage is recorded before the CLI procedure runs.
        BuildLifeCycle.startTestStageExecutionForTstListener(getGoal());
        return PluginEngineHandler.executeProcedure(new BuildTstLisnrCliProc(getGoal()), true);
    }
}
