/*
 * Records the paths of temp files extracted from archives in a comma-separated system property,
 * and deletes them on request. That property is the only state shared between the resolvers and
 * the deletion.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Keeps track of temporary files created while resolving default files, and deletes them.
 */
public final class DefaultTempFilesHandler {
    private static final Logger LOG = LogFactory.getLogger(DefaultTempFilesHandler.class);

    /**
     * Each DefaultFileResolveProcedure copies this value when it is constructed and uses it to
     * name extracted temp files. It must therefore be set before procedures are created, and
     * changing it later does not affect existing ones.
     */
    public static String agentInstanceUniqueFileIndicator;
    public static final String TEMP_FILE_PATHS_PROPERTY = "sl-temp-file-paths";

    private DefaultTempFilesHandler() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Deletes the temporary files that were created from nested archives during the resolving process
     */
    public static void deleteTempFiles() {
        String rawTempFilePaths = System.getProperty(TEMP_FILE_PATHS_PROPERTY);
        if (rawTempFilePaths == null) {
            return;
        }
        String[] tempFilePaths = rawTempFilePaths.split(",");

        // A failed delete is logged at debug level, and the loop goes on with the remaining paths.
        for (String tempFilePath : tempFilePaths) {
            try {
                Files.deleteIfExists(Paths.get(tempFilePath));
            } catch (Exception e) {
                LOG.debug("Couldn't delete temporary file: {}", tempFilePath, e);
            }
        }
    }

    static void handleTemporaryFile(DefaultFileResolveProcedure resolver, String resolvedPath) {
        if (!resolver.isResolvedFileTemporary()) {
            return;
        }

        // For example, if the property already holds "a.txt", adding "b.txt" gives "a.txt,b.txt",
        // which deleteTempFiles later splits into two paths.
        String rawTempFilePaths = System.getProperty(TEMP_FILE_PATHS_PROPERTY);

        if (rawTempFilePaths == null) {
            System.setProperty(TEMP_FILE_PATHS_PROPERTY, resolvedPath);
        } else {
            System.setProperty(TEMP_FILE_PATHS_PROPERTY, rawTempFilePaths + "," + resolvedPath);
        }
    }
}
