package io.velradex.onpremise.agents.infra.defaultfiles;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Writes the token and build session id default files into a target directory.
 */
public class DefaultFilesToJarWriter {
	
	public static final String OLD_FORMAT_TOKEN_FILE_NAME = "sl.token.txt";
	
	/**
	 * 
	 * @param targetDir -- the directory where the default files are written; it is created if missing.
	 * @param token
	 * @param buildSessionId
	 */
	public void execute(String targetDir, String token, String buildSessionId) {
		// A null or empty target directory skips the call silently, and no file is written.
		if (StringUtils.isNullOrEmpty(targetDir)) return;

		FileAndFolderUtils.createFolder(targetDir);

		String tokenFile = PathUtils.join(targetDir, "sltoken.txt");
		String oldFormatTokenFile = PathUtils.join(targetDir, OLD_FORMAT_TOKEN_FILE_NAME);
		String buildSessionIdFile = PathUtils.join(targetDir, "buildSessionId.txt");
		
		// The token is written under both the current and the older file name, so readers
		// expecting either name find it.
		FileAndFolderUtils.writeAllTextToFile(token, tokenFile);
		FileAndFolderUtils.writeAllTextToFile(token, oldFormatTokenFile);
		FileAndFolderUtils.writeAllTextToFile(buildSessionId, buildSessionIdFile);
	}

}
