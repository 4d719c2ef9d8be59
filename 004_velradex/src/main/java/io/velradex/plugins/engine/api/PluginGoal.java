/*
 * Defines what a build-tool plugin goal supplies so shared engine code can read its type,
 * parameters, project and module details, logger and files, and call its post-execution and
 * failure hooks.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;

import org.slf4j.Logger;

public interface PluginGoal {

    PluginType getPluginType();

    PluginParameters getParams();

    ProjectDescriptor getProjectDescriptor();

    ModuleDependencies getModuleDependencies();

    String getModuleName();

    String getModuleKey();

    void initGoalInternals();

    boolean postExecute();

    void onFailure();

    String getName();

    Logger getLogger();

    String getBuildToolVersion();

    String locateFile(String fileRegEx);

    String getSourceDirectory();
}
