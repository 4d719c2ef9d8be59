/*
 * Edits a found root build script, and for sbt its project/plugins.sbt, to apply the plugin,
 * keeping backups so the project can be restored. integrate first copies each script to a path
 * ending in ".slback", then resolves the plugin version, builds the new build script text with
 * VelradexScriptGenerator, appends an addSbtPlugin line to plugins.sbt, and writes both files. Any
 * failing step records a message in the shared errors list, deletes the backups and makes
 * integrate return false, with all messages logged together. restoreProject copies the backups
 * back over the scripts and then deletes them, so it depends on backups left by a successful
 * integrate.
 */
package io.velradex.agents.infra.integration.plugin.scripts;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.PluginVersionResolver;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.plugin.io.FilesFacade;
import io.velradex.agents.infra.integration.plugin.model.ScriptLanguage;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.FileNotFoundException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

import static java.lang.String.format;

public class BuildScriptIntegrator  {
    private static final Logger LOGGER = IntegrationLogger.getLogger();
    /**
     * Backup path is the script path plus this suffix, e.g. "/ws/build.gradle" backs up to
     * "/ws/build.gradle.slback".
     */
    public static final String BACKUP_EXTENSION = ".slback";
    /**
     * FileNotFoundException messages ending in one of these suffixes are reduced to the file path
     * before them when building readable error text.
     */
    private static final String FNFE_NO_SUCH_FILE_OR_DIRECTORY_MESSAGE = " (No such file or directory)";
    private static final String FNFE_ACCESS_IS_DENIED_MESSAGE = " (Access is denied)";
    private static final String FNFE_PERMISSION_DENIED_MESSAGE = " (Permission denied)";

    private final VelradexScriptGenerator velradexScriptGenerator;
    private final PluginVersionResolver pluginVersionResolver;
    private final FilesFacade fileHandler;

    /**
     * Only ever appended to and never cleared, so messages from an earlier integrate call also
     * show up in a later restoreProject log.
     */
    private final List<String> errors = new ArrayList<>();

    @Getter
    private final String buildScriptAbsolutePath;

    private final String backupFilePath;
    @Getter
    private final String sbtPluginScriptAbsolutePath;
    /**
     * Null whenever there is no plugin script path, which makes the backup, revert and delete
     * steps skip plugins.sbt.
     */
    private final String sbtPluginBackupFilePath;


    @Getter
    private final ScriptLanguage scriptLanguage;

    public BuildScriptIntegrator(String buildScriptAbsolutePath, ScriptLanguage scriptLanguage, VelradexScriptGenerator velradexScriptGenerator, PluginVersionResolver pluginVersionResolver, FilesFacade fileHandler, String sbtPluginScriptAbsolutePath) {
        this.buildScriptAbsolutePath = buildScriptAbsolutePath;
        this.scriptLanguage = scriptLanguage;
        this.velradexScriptGenerator = velradexScriptGenerator;
        this.pluginVersionResolver = pluginVersionResolver;
        this.fileHandler = fileHandler;
        this.sbtPluginScriptAbsolutePath = sbtPluginScriptAbsolutePath;
        this.backupFilePath = getBackupPath(buildScriptAbsolutePath);
        // getBackupPath passes a null path through as null rather than producing "null.slback".
        this.sbtPluginBackupFilePath = getBackupPath(sbtPluginScriptAbsolutePath);
    }

    public boolean integrate(
            VelraDexPluginInfo pluginInfo,
            String evaluatedToken
    ) {
        // Short-circuits: if the backup cannot be made, no script is modified.
        boolean result = createBackupFile() && writeModifiedScript(pluginInfo, evaluatedToken);

        if (result) {
            LOGGER.info("Successfully finished VelraDex integration.");
        } else {
            // Each stored message already starts with a newline and tab, so joining with an empty
            // separator prints one error per line.
            String errorsText = StringUtils.join(errors, "");
            LOGGER.error("Failed to integrate VelraDex into Gradle project: {}", errorsText);
        }

        return result;
    }

    public boolean restoreProject() {
        // Both steps run regardless of each other's outcome, because each is evaluated into its
        // own variable before combining.
        boolean revertedToBackup = revertToBackup();
        boolean backupDeleted = deleteBackupFiles();

        boolean result = revertedToBackup && backupDeleted;

        if (result) {
            LOGGER.info("Restored Gradle project with root build script '{}' to original state.", buildScriptAbsolutePath);
        } else {
            String errorsText = StringUtils.join(errors, "");
            LOGGER.error("Restoring project finished with errors: {}", errorsText);
        }

        return result;
    }

    /**
     * Copies the build script first and plugins.sbt second; an exception at either copy records
     * the error and returns false, and the build script backup can remain in that case.
     */
    private boolean createBackupFile() {
        try {
            fileHandler.copy(buildScriptAbsolutePath, backupFilePath);
            LOGGER.info("Created backup file '{}'.", backupFilePath);
            if(sbtPluginScriptAbsolutePath != null) {
                fileHandler.copy(sbtPluginScriptAbsolutePath, sbtPluginBackupFilePath);
                LOGGER.info("Created backup file '{}'.", sbtPluginBackupFilePath);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.error(format("Error while creating backup file '%s'", backupFilePath), ex);
            addError(ex);
            return false;
        }
    }

    /**
     * Returns null on failure after recording the error and deleting backups; the caller treats
     * null as failure and deletes again, which is harmless because deleteBackupFile skips files
     * that no longer exist.
     */
    private String generateScriptWithVelraDex(
            VelraDexPluginInfo pluginInfo,
            String pluginVersion
    ) {
        try {
            String originalScript = fileHandler.readText(buildScriptAbsolutePath);
            // A null pluginVersion from a failed resolve makes generation throw, which lands in
            // the catch below.
            String generate = velradexScriptGenerator.generate(originalScript, pluginInfo, pluginVersion, scriptLanguage);
            LOGGER.info("Integrated VelraDex to build script '{}'", buildScriptAbsolutePath);
            return generate;
        } catch (RuntimeException ex) {
            LOGGER.error("Error while creating VelraDex script", ex);
            addError(ex);
            deleteBackupFiles();
            return null;
        }
    }

    private String generateSbtPluginScriptWithVelraDex(
            String pluginVersion
    ) {
        // Returns null both when no plugin script exists and on error; the caller tells them
        // apart by the recorded error.
        if(scriptLanguage == ScriptLanguage.SBT && sbtPluginScriptAbsolutePath != null) {
            try {
                String originalScript = fileHandler.readText(sbtPluginScriptAbsolutePath);
                String generatedPluginScript = addSbtPlugin(originalScript, pluginVersion);
                LOGGER.info("Integrated VelraDex to sbt plugin script {}.", sbtPluginScriptAbsolutePath);
                return generatedPluginScript;
            } catch (RuntimeException ex) {
                LOGGER.error("Error while creating VelraDex script", ex);
                addError(ex);
                deleteBackupFiles();
                return null;
            }
        }
        else{
            return null;
        }
    }

    /**
     * Appends a CRLF and one addSbtPlugin line; e.g. version "1.2.3" ends the script with %
     * "1.2.3"). A null version returns the script unchanged, and a null script returns null.
     */
    private String addSbtPlugin(String originalScript, String pluginVersion) {
        if(originalScript != null && pluginVersion != null) {
            String buildScript =
                    "\r\n" +
                            "addSbtPlugin(\"io.velradex.on-premise.agents.plugin\" % \"velradex-sbt-plugin\" % \"" + pluginVersion + "\")";
            return originalScript + buildScript;
        }
        return originalScript;
    }

    private boolean writeModifiedScript(
            VelraDexPluginInfo pluginInfo,
            String evaluatedToken
    ) {
        // A failed resolve returns null, and generation then fails on the null version.
        String pluginVersion = resolvePluginVersion(pluginInfo, evaluatedToken);
        // Null here means the error was already recorded and backups removed by the callee.
        String modifiedScript = generateScriptWithVelraDex(pluginInfo, pluginVersion);
        if (modifiedScript == null) {
            deleteBackupFiles();
            return false;
        }
        // A failed plugins.sbt generation records an error, and integration stops there.
        int errorCount = errors.size();
        String sbtPluginModifiedScript = generateSbtPluginScriptWithVelraDex(pluginVersion);
        if (errors.size() > errorCount) {
            return false;
        }

        try {
            // The build script is written before plugins.sbt, so a failure writing plugins.sbt
            // happens after the build script was already changed.
            fileHandler.write(buildScriptAbsolutePath, modifiedScript);
            LOGGER.info("Modified script '{}' to use VelraDex.", buildScriptAbsolutePath);
            // Guards on a non-null generated text as well, since the sbt generation returns null
            // when there is no plugin script.
            if(scriptLanguage == ScriptLanguage.SBT && sbtPluginModifiedScript != null) {
              fileHandler.write(sbtPluginScriptAbsolutePath, sbtPluginModifiedScript);
              LOGGER.info("Modified sbt plugin script '{}' to use VelraDex.", sbtPluginScriptAbsolutePath);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.error(format("Error while modifying Gradle root project script '%s'", buildScriptAbsolutePath), ex);
            addError(ex);
            deleteBackupFiles();
            return false;
        }
    }

    /**
     * The component comes from the language, GRADLE_PLUGIN for both Gradle variants and SBT_PLUGIN
     * for sbt; any runtime failure yields null after recording it.
     */
    private String resolvePluginVersion(VelraDexPluginInfo pluginInfo, String evaluatedToken) {
        try {
            return pluginVersionResolver.resolve(evaluatedToken, pluginInfo, scriptLanguage.getComponent());
        } catch (RuntimeException ex) {
            LOGGER.error("Error while resolving plugin version", ex);
            addError(ex);
            deleteBackupFiles();
            return null;
        }
    }

    /**
     * The second revert is called before combining with the first result, so plugins.sbt is still
     * restored even if the build script revert failed; the result is true only when each attempted
     * revert succeeded.
     */
    private boolean revertToBackup() {
        boolean result = revertToBackup(backupFilePath, buildScriptAbsolutePath);
        if(sbtPluginBackupFilePath != null && sbtPluginScriptAbsolutePath != null) {
            result = revertToBackup(sbtPluginBackupFilePath, sbtPluginScriptAbsolutePath) && result;
        }
        return result;
    }

    /**
     * A missing backup records "Backup file is missing." and returns false without touching the
     * script; otherwise the backup is copied over the script.
     */
    private boolean revertToBackup(String backupFilePath, String buildScriptPath) {
        try {
            if (fileHandler.exists(backupFilePath)) {
                fileHandler.copy(backupFilePath, buildScriptPath);
                LOGGER.info("Reverted '{}' from backup file '{}'.", buildScriptPath, backupFilePath);
                return true;
            } else {
                LOGGER.error("The backup file '{}' is missing!", backupFilePath);
                addError("Backup file is missing.");
            }
        } catch (Exception ex) {
            LOGGER.error(format("Failed restoring script file '%s' from backup file '%s'", buildScriptPath, backupFilePath), ex);
            addError(ex);
        }
        return false;
    }

    /**
     * Same pattern as reverting: the plugins.sbt backup is always attempted when present, and the
     * result is true only when every delete succeeded.
     */
    private boolean deleteBackupFiles() {
        boolean result = deleteBackupFile(backupFilePath);
        if(sbtPluginBackupFilePath != null)
            result = deleteBackupFile(sbtPluginBackupFilePath) && result;
        return result;
    }

    /**
     * A backup that is already gone counts as success, so this can be called repeatedly on the
     * same path.
     */
    private boolean deleteBackupFile(String filePath) {
        try {
            if (fileHandler.exists(filePath)) {
                fileHandler.delete(filePath);
                LOGGER.info("Deleted backup file '{}'.", filePath);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.error(format("Failed to delete the backup file '%s'", filePath), ex);
            addError(ex);
            return false;
        }
    }

    /**
     * Turns known file exceptions into readable text; e.g. a NoSuchFileException with message
     * "/ws/build.gradle" becomes "File '/ws/build.gradle' is missing.", while other exceptions
     * keep their own message.
     */
    private void addError(Exception ex) {
        String exMessage = ex.getMessage();
        String message;
        if (ex instanceof NoSuchFileException) {
            message = format("File '%s' is missing.", exMessage);
        } else if (ex instanceof AccessDeniedException) {
            message = format("Access to file '%s' is denied.", exMessage);
        } else if (ex instanceof FileNotFoundException) {
            message = handleFileNotFoundMessage(exMessage);
        } else {
            message = exMessage;
        }
        addError(message);
    }

    /**
     * Recognizes the three suffixes; e.g. "/ws/build.gradle (Permission denied)" becomes
     * "Permission to file '/ws/build.gradle' denied.", and any other message is kept as is.
     */
    private String handleFileNotFoundMessage(String exMessage) {
        String message;
        if ( exMessage.endsWith(FNFE_ACCESS_IS_DENIED_MESSAGE)) {
            String filePath = fnfeMessageToPath(exMessage, FNFE_ACCESS_IS_DENIED_MESSAGE);
            message = format("Access to file '%s' denied.", filePath);
        } else if (exMessage.endsWith(FNFE_NO_SUCH_FILE_OR_DIRECTORY_MESSAGE)) {
            String filePath = fnfeMessageToPath(exMessage, FNFE_NO_SUCH_FILE_OR_DIRECTORY_MESSAGE);
            message = format("There is no such file '%s'.", filePath);
        } else if (exMessage.endsWith(FNFE_PERMISSION_DENIED_MESSAGE)) {
            String filePath = fnfeMessageToPath(exMessage, FNFE_PERMISSION_DENIED_MESSAGE);
            message = format("Permission to file '%s' denied.", filePath);
        } else {
            message = exMessage;
        }
        return message;
    }

    /**
     * Cuts the suffix off by its length, so it relies on the caller having checked that the
     * message ends with that suffix.
     */
    private String fnfeMessageToPath(String exMessage, String fnfeNoSuchFileOrDirectoryMessage) {
        return exMessage.substring(0, exMessage.length() - fnfeNoSuchFileOrDirectoryMessage.length());
    }

    private void addError(String message) {
        // Stores text of the form newline, tab, "=> " and the message.
        errors.add(format("\n\t=>" + " %s", message));
    }

    private String getBackupPath(String scriptPath){
        if(scriptPath != null) {
            return scriptPath + BACKUP_EXTENSION;
        }
        return null;
    }
}
