/*
 * Turns a filesStorage setting into an absolute path and checks such a path. Each choice is logged
 * through the given logger, and an invalid value is reported as a procedure failure rather than
 * thrown.
 */
package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.io.File;
import java.nio.file.Paths;

import lombok.experimental.UtilityClass;

import org.slf4j.Logger;

@UtilityClass
public class FilesStorageGoalHelper {

    public static String normalizeFilesStorage(PluginGoal pluginGoal, String filesStorage) {
        return normalizeFilesStorage(pluginGoal.getLogger(), filesStorage);
    }

    public static String normalizeFilesStorage(Logger logger, String filesStorage) {
        // A null or empty value falls back to the JVM temp directory from java.io.tmpdir.
        if (StringUtils.isNullOrEmpty(filesStorage)) {
            logger.info(String.format("Empty filesStorage is set to default: %s", System.getProperty("java.io.tmpdir")));
            return System.getProperty("java.io.tmpdir");
        }

        if (Paths.get(filesStorage).isAbsolute()) {
            logger.info(String.format("Using provided filesStorage(absolute path): %s", filesStorage));
            return filesStorage;
        }

        // A relative value is resolved against the JVM's working directory; for example, "store"
        // run from /work becomes /work/store.
        File filesStorageFile = new File(filesStorage);
        String absolutePath = filesStorageFile.getAbsolutePath();
        logger.info(String.format("Relative filesStorage [%s] changed to absolute path: %s", filesStorage, absolutePath));
        return absolutePath;
    }

    /**
     * Returns false after recording the failure on pluginGoalProc, so callers must check the
     * return value to stop.
     */
    public static boolean validate(PluginGoalProc pluginGoalProc, String filesStorage) {
        if (StringUtils.isNullOrEmpty(filesStorage)) {
            pluginGoalProc.setFailure("Provided filesStorage parameter is invalid(empty), should be absolute path");
            return false;
        }
        if (!Paths.get(filesStorage).isAbsolute()) {
            pluginGoalProc.setFailure(String.format("Provided filesStorage parameter is invalid(relative path): %s, should be absolute path", filesStorage));
            return false;
        }
        return true;
    }
}
