/*
 * Manages the local text file that holds a build session id. When no path is given, the path falls
 * back to a default under the working directory. Callers remove any old file before writing a new
 * id. Writing reports success or failure through the console logger and never throws, so callers
 * do not learn whether the file exists afterwards.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersKey;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;
import io.velradex.onpremise.consolemsg.ConsoleMessage;

import java.io.File;
import java.io.IOException;

/**
 * Handler of file which is containing the build session id.
 */
public class BuildSessionIdFile {

    protected static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final String DEFAULT_NAME = "buildSessionId.txt";
    public static final String DEFAULT_PATH = PathUtils.join(DefaultDirs.WORKING_DIR, DEFAULT_NAME);
    private final String path;

    public BuildSessionIdFile(String path) {
        // A null path selects DEFAULT_PATH; any other value is used as given.
        this.path = (path == null)? DEFAULT_PATH: path;
    }

    public void tryDeletePrevious() {
        File maybeOldBsidFile = new File(path);
        // The boolean result of delete is ignored, so a missing file or a failed delete passes
        // silently.
        maybeOldBsidFile.delete();
    }

    /**
     * On success this logs twice: a plain info line, then a status message whose FULL_FILE_PATH
     * placeholder is filled with the path.
     */
    public void tryCreate(String buildSessionId) {
        try {
            TextFileUtils.writeToFile(path, buildSessionId);
            CONSOLE_LOG.info("Build session id was received and saved in file '{}'", path);
            CONSOLE_LOG.status(ConsoleMessage.CONFIG_BUILD_SESSION_SAVED, PlaceholdersValues.create().with(PlaceholdersKey.FULL_FILE_PATH, path));
        } catch (IOException e) {
            CONSOLE_LOG.error("Failed to create file with build session id='{}'. Error:", path, e);
        }
    }
}
