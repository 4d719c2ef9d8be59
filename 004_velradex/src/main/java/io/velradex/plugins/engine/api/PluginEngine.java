package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;

import java.util.Map;

/**
 * Entry points a build plugin calls per goal; each execute method returns its result rather than
 * throwing on a handled failure.
 */
public interface PluginEngine {

    /**
     * Execute test listener
     * @param goal plugin goal
     * @return PluginExecResult
     */
    PluginExecResult executeTstLisnrGoal(PluginGoal goal);

    /**
     * Execute build scanner
     * @param goal plugin goal
     * @return PluginExecResult
     */
    PluginExecResult executeBldScanrGoal(PluginGoal goal);

    /**
     * Execute Prebuild listener
     * @param goal plugin goal
     * @return PluginExecResult
     */
    PluginExecResult executePreLisnrGoal(PluginGoal goal);

    /**
     * Execute static instrumentation agent
     * @param goal plugin goal
     * @return PluginExecResult
     */
    PluginExecResult executeStaticInstrumentationGoal(PluginGoal goal);

    /**
     * Notify on build end event
     * @param goal plugin goal
     * @param buildEndInfo build ended info
     * @param instrumentationArgs instrumentation arguments
     */
    void notifyBuildEnd(PluginGoal goal, BuildEndInfo buildEndInfo, Map<String,String> instrumentationArgs);

    /**
     * Send the dependencies of the module
     * @param goal plugin goal
     * @param moduleDependencies the module dependencies
     */
    void sendModuleDependencies(PluginGoal goal, ModuleDependencies moduleDependencies);
}
