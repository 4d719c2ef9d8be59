/*
 * Thin wrapper over file operations used during plugin integration: copy, write, delete, read,
 * existence checks and recursive search by extension. Methods marked @SneakyThrows rethrow I/O
 * exceptions without declaring them, so callers must catch Exception to handle read or write
 * failures. All text is read and written as UTF-8, and write and copy log what they did at debug
 * level.
 */
package io.velradex.agents.infra.integration.plugin.io;

import com.google.common.io.Files;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import io.velradex.dependencies.org.slf4j.Logger;

public class FilesFacade {


    private static final Logger LOGGER = IntegrationLogger.getLogger();


    /**
     * Written text longer than 30 characters is logged as its first 30 characters followed by the
     * ellipsis.
     */
    private static final int LOGGING_TEXT_CHAR_LIMIT = 30;
    private static final String ELLIPSIS = "...";

    @SneakyThrows
    public void copy(String sourcePath, String targetPath) {
        Files.copy(new File(sourcePath), new File(targetPath));
        LOGGER.debug("Copied file '{}' to '{}'.", sourcePath, targetPath);
    }

    @SneakyThrows
    public void write(String targetPath, String text) {
        // getOrCreateFile is called first so that writing to a path that is not there yet can go
        // ahead. The existing content is then replaced.
        File targetFile = FileAndFolderUtils.getOrCreateFile(targetPath);
        Files.write(text, targetFile, StandardCharsets.UTF_8);
        LOGGER.debug("(Re)Wrote file '{}' with string '{}'", targetPath, truncateForLogs(text));
    }

    @SneakyThrows
    public void delete(String targetPath) {
        java.nio.file.Files.delete(Paths.get(targetPath));
        LOGGER.debug("Deleted file '{}'", targetPath);
    }

    public String getContainingDirPath(String path) {
        // The parent is made absolute, so a relative input still yields a full directory path.
        return Paths.get(path).getParent().toAbsolutePath().toString();
    }

    public String absolutePath(String workspacePath) {
        return FileAndFolderUtils.resolveAbsolutePath(workspacePath);
    }

    @SneakyThrows
    public List<String> readAllLines(String path) {
        return java.nio.file.Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
    }

    /**
     * Line terminators are lost during reading and rejoined with "\n", so the result has no
     * trailing newline and uses "\n" line endings.
     */
    @SneakyThrows
    public String readText(String path) {
        List<String> lines = java.nio.file.Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        return StringUtils.join(lines, "\n");
    }

    private String truncateForLogs(String text) {
        if (text.length() > LOGGING_TEXT_CHAR_LIMIT) {
            return text.substring(0, LOGGING_TEXT_CHAR_LIMIT) + ELLIPSIS;
        }
        return text;
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Converts each matched file to its absolute path string.
     */
    public List<String> collectFilePathsByExtentionRecursively(String path, String extension) {
        List<String> result = new ArrayList<>();
        for (File file : FileAndFolderUtils.collectFilesByExtentionRecursively(path, extension)) {
            result.add(file.getAbsolutePath());
        }
        return result;
    }
}
