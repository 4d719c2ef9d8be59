/*
 * Maps the exec mode of the parsed arguments to the ModeExecutor that runs it. Each case casts the
 * arguments to the subclass that mode expects, so the argument parsing must have built that
 * subclass. A mismatch throws ClassCastException before any executor exists. Some executors share
 * argument types: scan and modules both take ScanModeArguments, and the two component modes share
 * one executor. A mode with no case throws IllegalArgumentException.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.execmode.buildend.BuildendModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.components.ComponentsModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.config.ConfigModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.config.PrConfigModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.plugins.GradleIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.plugins.GradleRestoreModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.plugins.PomIntegrationModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.plugins.PomRestoreModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ScanModulesModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.BaseGradleArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;

/**
 * Creates the executor of the mode that the parsed arguments belong to.
 */
public final class ModeExecutorFactory {

    public static ModeExecutor<?> create(ExecModeArguments arguments) {
        // Switching on a null mode throws NullPointerException before any case is tried.
        switch (arguments.getExecMode()) {
            case SCAN:
                return new ScanModeExecutor((ScanModeArguments) arguments);
            case MODULES:
                // Same argument type as SCAN; only the executor differs.
                return new ScanModulesModeExecutor((ScanModeArguments) arguments);
            case CONFIG:
                return new ConfigModeExecutor((ConfigModeArguments) arguments);
            case PRCONFIG:
                return new PrConfigModeExecutor((PrConfigModeArguments) arguments);
            case BUILDEND:
                return new BuildendModeExecutor((BuildendArguments) arguments);
            case COMPONENT_UPDATE:
            // COMPONENT_UPDATE falls through, so both component modes get the same executor type;
            // telling update from delete is left to that executor and its arguments.
            case COMPONENT_DELETE:
                return new ComponentsModeExecutor((ComponentModeArguments) arguments);
            case POM:
                // PomIntegrationModeExecutor extends PomRestoreModeExecutor, so POM and RESTORE
                // share the inherited pom lookup.
                return new PomIntegrationModeExecutor((PomIntegrationArguments) arguments);
            case RESTORE:
                return new PomRestoreModeExecutor((PomRestoreArguments) arguments);
            case GRADLE_INTEGRATE:
                return new GradleIntegrationModeExecutor((GradleIntegrationArguments) arguments);
            case GRADLE_RESTORE:
                // Restoring needs only the workspace path, so the base Gradle arguments are enough
                // here.
                return new GradleRestoreModeExecutor((BaseGradleArguments) arguments);
            default:
                // Reached only for a mode with no case above; the message names that mode.
                throw new IllegalArgumentException("No executor for mode " + arguments.getExecMode());
        }
    }

    private ModeExecutorFactory() {
    }
}
