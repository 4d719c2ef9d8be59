/*
 * Copies the goal's own Maven parameters into the shared plugin parameters, runs the engine's test
 * listener goal, and on success writes the module's agent line into the build properties through
 * the module's plugins handler.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.plugins.engine.api.PluginExecResult;

import java.util.Map;

import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * The 'test-listener' goal: sets the test listener agent line (velradexArgLine, argLine) that the
 * surefire and failsafe plugins start the tests with.
 */
@Mojo(name = TestListenerMojo.GOAL, defaultPhase = LifecyclePhase.PROCESS_TEST_CLASSES, threadSafe = true)
public class TestListenerMojo extends VelraDexMojo {

    public static final String GOAL = "test-listener";

    // the test listener's own settings (PluginParameters.TstLisnrParams)
    @Parameter(defaultValue = "true")
    private boolean testListenerEnabled;

    @Parameter
    private String testListenerConfigFile;

    @Parameter
    private Map<String, ?> testListenerJvmParams;

    @Parameter
    private String classLoadersExcluded;

    /**
     * A primitive with no default value, so it stays false when not configured.
     */
    @Parameter
    private boolean testListenerIgnoreLogEnabled;

    /**
     * The base parameters are filled first, and the test listener section is set on top of them.
     */
    @Override
    protected void initParams() {
        super.initParams();
        getParams().getTstListnrParams().setTestListenerEnabled(testListenerEnabled);
        getParams().getTstListnrParams().setTestListenerConfigFile(testListenerConfigFile);
        getParams().getTstListnrParams().setTestListenerJvmParams(testListenerJvmParams);
        getParams().getTstListnrParams().setClassLoadersExcluded(classLoadersExcluded);
        getParams().getTstListnrParams().setTestListenerIgnoreLogEnabled(testListenerIgnoreLogEnabled);
    }

    @Override
    protected boolean executePluginGoal() {
        PluginExecResult result = getPluginEngine().executeTstLisnrGoal(this);
        if (result.isOk()) {
            // The agent line is looked up by this module's key in the execution data filled by the
            // goal that has just run.
            String agentLine = getExecData().getTstLisnrCliData(getModuleKey()).getMavenPluginTstLisnrCli();
            // The execution's token is passed along with the line.
            getPluginsHandler().updateProperties(agentLine, getExecData().getToken(), true);
        }
        // A skipped goal also reports success, so only a failed goal reports false to the base
        // mojo.
        return result.isOk() || result.isSkipped();
    }

    @Override
    protected String getMojoName() {
        return GOAL;
    }
}
