package io.velradex.onpremise.agents.buildscanner.execmode.plugins;

import io.velradex.agents.infra.integration.gradle.GradleIntegration;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.BaseGradleArguments;

/**
 * Gradle restoration mode: puts back the root build script (and sbt plugins script) that the
 * Gradle integration mode backed up.
 */
public class GradleRestoreModeExecutor extends ModeExecutor<BaseGradleArguments> {

    public GradleRestoreModeExecutor(BaseGradleArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean isTokenRelevant() {
        // No token is searched and no self-upgrade is tried for this mode.
        return false;
    }

    @Override
    public boolean execute() {
        // The mode's result is whatever the restore reports.
        return new GradleIntegration().restore(getArguments().getWorkspacePath());
    }
}
