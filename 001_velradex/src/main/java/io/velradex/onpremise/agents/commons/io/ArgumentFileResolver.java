package io.velradex.onpremise.agents.commons.io;

import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;

import java.nio.charset.StandardCharsets;

/**
 * Resolves an argument that may be given inline or through a file (token / tokenFile,
 * buildSessionId / buildSessionIdFile): the inline value wins; otherwise the file's trimmed content.
 */
public class ArgumentFileResolver {

    public String resolve(ILogger log, String value, String filePath) {
        // A non-empty inline value wins even when a file is given too. An empty one counts as not
        // given.
        if (value != null && !value.isEmpty()) {
            return value;
        }
        if (filePath == null || filePath.isEmpty()) {
            // With neither given, the inline value comes back as it is: null or "".
            return value;
        }
        try {
            // trim drops the trailing newline files usually end with. An empty or blank file gives
            // "".
            String content = FileAndFolderUtils.readFile(filePath, StandardCharsets.UTF_8).trim();
            log.info("Read the argument from the file '{}'", filePath);
            return content;
        } catch (Exception e) {
            log.error("Failed to read the argument from the file '" + filePath + "'. Error: ", e);
            // A failed read is logged and then thrown as IllegalArgumentException, with the cause
            // kept.
            throw new IllegalArgumentException("Failed to read the file '" + filePath + "'", e);
        }
    }
}
