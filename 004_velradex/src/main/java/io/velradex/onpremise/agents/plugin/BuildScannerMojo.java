package io.velradex.onpremise.agents.plugin;

import io.velradex.plugins.engine.api.PluginExecResult;

import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * The 'scanner' goal: resolves the token and the build session, runs the build scanner on the
 * module's classes (-scan), and, from the reactor's root, sends the module dependencies. Build end
 * is sent when the Maven session ends.
 */
@Mojo(name = BuildScannerMojo.GOAL, defaultPhase = LifecyclePhase.PROCESS_CLASSES, threadSafe = true)
public class BuildScannerMojo extends VelraDexMojo {

    public static final String GOAL = "scanner";

    @Override
    protected boolean executePluginGoal() {
        PluginExecResult result = getPluginEngine().executeBldScanrGoal(this);
        // Dependencies are sent only from the reactor root, so once per build, and only after its
        // scan succeeded.
        if (result.isOk() && getProject().isExecutionRoot()) {
            getPluginEngine().sendModuleDependencies(this, getModuleDependencies());
        }
        // A skipped scan counts as success; only a failure returns false.
        return result.isOk() || result.isSkipped();
    }

    @Override
    protected String getMojoName() {
        return GOAL;
    }
}
