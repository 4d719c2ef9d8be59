package io.velradex.onpremise.agents.infra.git.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class GitUtils {

    private static final int SHORT_ID_SIZE = 8;

    /**
     * @param commitName The full commit name or branch name
     * @return generates a friendly readable short version of the commit name
     */
    public static String shortId(String commitName) {
        // Null is returned unchanged, and names of eight characters or fewer come back whole. A
        // 40-character hash is reduced to its first 8 characters.
        if (commitName == null) {
            return commitName;
        }
        return commitName.length() > SHORT_ID_SIZE ? commitName.substring(0, SHORT_ID_SIZE) : commitName;
    }
}
