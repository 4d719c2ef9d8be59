/*
 * Finds every regular file named pom.xml plus PomFile's backup extension in the workspace, and in
 * sub-folders when the arguments ask for recursion. It moves each one over the pom.xml in the same
 * folder. A failed move is logged and makes the result false, and the loop goes on with the other
 * backups. No token is used.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.plugins;

import io.velradex.agents.infra.integration.maven.entities.PomFile;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FilesCollector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Pom restore mode: puts back every pom file that the pom mode backed up ('pom.xml.slback'
 * becomes 'pom.xml' again).
 */
public class PomRestoreModeExecutor extends ModeExecutor<PomRestoreArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    protected static final String POM_FILE_NAME = "pom.xml";

    public PomRestoreModeExecutor(PomRestoreArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }

    @Override
    public boolean execute() {
        List<File> backups = findFiles(POM_FILE_NAME + PomFile.BACKUP_EXTENSION);
        boolean result = true;
        for (File backup : backups) {
            // The restored pom goes next to its backup, e.g. a backup in module-a becomes
            // module-a/pom.xml.
            File pom = new File(backup.getParentFile(), POM_FILE_NAME);
            try {
                // REPLACE_EXISTING lets the move overwrite a pom.xml already there; without it the
                // move would throw an IOException whenever the pom exists.
                Files.move(backup.toPath(), pom.toPath(), StandardCopyOption.REPLACE_EXISTING);
                CONSOLE_LOG.info("Restored '{}'", pom.getPath());
            } catch (IOException e) {
                CONSOLE_LOG.error("Failed to restore '{}': {}", pom.getPath(), e.toString());
                result = false;
            }
        }
        // The count is the number of backups found, failed moves included.
        CONSOLE_LOG.info("{} pom file(s) restored in '{}'", backups.size(), getArguments().getWorkspacePath());
        // True only when every move succeeded, and also true when no backup was found.
        return result;
    }

    /**
     * The files of that name in the workspace, and in its sub-folders when recursive.
     */
    protected List<File> findFiles(String fileName) {
        // The match is on the exact, case-sensitive name and on regular files only, so a folder
        // with that name is skipped.
        return new FilesCollector().collect(getArguments().getWorkspacePath(), getArguments().isRecursive(),
                file -> file.isFile() && file.getName().equals(fileName));
    }
}
