package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Write default values into files in the jar creation directory
 */
public class DefaultFilesToJarWriter {

    /**
     * Write files:
     * <pre>
     *     targetPath/sltoken.txt - with the value of the token (if token is not null)
     *     targetPath/buildSessionId.txt - with the value of buildSessionId
     * </pre>
     * @param targetDir target path to create the folder with the files
     * @param token value of token file
     * @param buildSessionId value of buildSessionId file
     */
    public void execute(String targetDir, String token, String buildSessionId) {
        // Null or empty targetDir skips writing entirely.
        if (StringUtils.isNullOrEmpty(targetDir))
            return;

        FileAndFolderUtils.createFolder(targetDir);

        if (null != token) {
            String tokenFile = PathUtils.join(targetDir, "sltoken.txt");
            FileAndFolderUtils.writeAllTextToFile(token, tokenFile);
        }

        // The build session id file is written even when buildSessionId is null, unlike the token
        // file.
        String buildSessionIdFile = PathUtils.join(targetDir, "buildSessionId.txt");
        FileAndFolderUtils.writeAllTextToFile(buildSessionId, buildSessionIdFile);
    }
}
