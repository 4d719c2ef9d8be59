/*
 * Finds the root build script of a workspace and wraps it in a BuildScriptIntegrator for later
 * modification. findRootScript normalizes the workspace path, then checks each ScriptLanguage's
 * main script file name in enum order and takes the first that exists. For sbt it also looks for
 * project/plugins.sbt, which is optional. The generator, version resolver and file facade given to
 * this finder are handed on to the integrator it builds. A workspace with none of the known root
 * scripts raises PluginIntegrationException.
 */
package io.velradex.agents.infra.integration.plugin.scripts;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.PluginVersionResolver;
import io.velradex.agents.infra.integration.plugin.exceptions.PluginIntegrationException;
import io.velradex.agents.infra.integration.plugin.io.FilesFacade;
import io.velradex.agents.infra.integration.plugin.model.ScriptLanguage;
import io.velradex.onpremise.agents.infra.utils.PathUtils;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildScriptFinder{
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    private final VelradexScriptGenerator velradexScriptGenerator;

    private final FilesFacade fileHandler;
    private final PluginVersionResolver versionResolver;

    /**
     * Wires fresh collaborators; note the delegate's parameter order is generator, resolver, file
     * facade.
     */
    public BuildScriptFinder() {
        this(
                new VelradexScriptGenerator(),
                new PluginVersionResolver(),
                new FilesFacade()
        );
    }


    /**
     * Currently this class supports only a single root build script,
     * whose name is given by the script language (e.g. `build.gradle`).
     * @param velradexScriptGenerator responsible for creating Velradex apply script
     */
    public BuildScriptFinder(
            VelradexScriptGenerator velradexScriptGenerator,
            PluginVersionResolver versionResolver,
            FilesFacade fileHandler
    ) {
        this.velradexScriptGenerator = velradexScriptGenerator;
        this.versionResolver = versionResolver;
        this.fileHandler = fileHandler;
    }

    /**
     * Only handles situations where root script exists, currently
     * ignoring existence of any sub-projects each with its own build script.
     *
     * @return BuildScriptIntegrator for the root build script found in the workspace
     */
    public BuildScriptIntegrator findRootScript(String workspaceAbsPath) {
        // Normalizing once here makes every joined script path below absolute, and the same form
        // is used for backups later.
        String normalizedWorkspacePath = fileHandler.absolutePath(workspaceAbsPath);
        String normalizedScriptPath = null;
        ScriptLanguage scriptLanguage = null;
        
        // First match wins: a workspace with both build.gradle and build.sbt yields GROOVY,
        // because GROOVY is declared first.
        for (ScriptLanguage language : ScriptLanguage.values()) {
            // Reassigned on every iteration, so after the loop it is null exactly when
            // scriptLanguage is null.
            normalizedScriptPath = rootScriptPath(normalizedWorkspacePath, language);
            if(normalizedScriptPath != null) {
                scriptLanguage = language;
                break;
            }
        }
        
        if (scriptLanguage != null) {
            LOGGER.info("Found build script '{}'", normalizedScriptPath);
            // Only sbt gets a plugin script path; it is still null when project/plugins.sbt is
            // missing, and the integrator then skips every plugins.sbt step.
            String sbtPluginScriptAbsolutePath = scriptLanguage == ScriptLanguage.SBT
                    ? sbtPluginScriptPath(normalizedWorkspacePath)
                    : null;

            return new BuildScriptIntegrator(
                    normalizedScriptPath,
                    scriptLanguage,
                    this.velradexScriptGenerator,
                    this.versionResolver,
                    fileHandler,
                    sbtPluginScriptAbsolutePath
            );
        }
        else {
            throw new PluginIntegrationException(String.format("Didn't find build script in workspace '%s'.", normalizedWorkspacePath));
        }
    }

    /**
     * Returns null instead of throwing so the loop can go on to the next language.
     */
    private String rootScriptPath(String workspaceAbsPath, ScriptLanguage scriptLanguage) {
        String path = PathUtils.join(workspaceAbsPath, scriptLanguage.getMainScriptFileName());
        if (fileHandler.exists(path))
            return path;
        else
            return null;
    }

    private String sbtPluginScriptPath(String workspaceAbsPath) {
        // For workspace "/ws" this checks "/ws/project/plugins.sbt"; a missing file is logged as
        // an error but does not stop integration.
        String path = PathUtils.join(workspaceAbsPath, "project", "plugins.sbt");
        if (fileHandler.exists(path)) {
            LOGGER.info("Found sbt plugin script '{}'", path);
            return path;
        } else {
            LOGGER.error("Not found sbt plugin script");
            return null;
        }
    }
}
