/*
 * Shortens commit ids to their first eight characters for display.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import lombok.experimental.UtilityClass;

import org.eclipse.jgit.revwalk.RevCommit;

@UtilityClass
public class GitUtils {
    private static int SHORT_ID_SIZE = 8;

    public static String shortId(RevCommit commit)
    {
        // The commit must be non-null; its full hex name is shortened.
        return shortId(commit.getName());
    }

    public static String shortId(String commitName)
    {
        // Null passes through unchanged, and names of eight or fewer characters are returned
        // whole; a 40-character id keeps its first 8.
        return ( commitName==null ? commitName : commitName.length() > SHORT_ID_SIZE ? commitName.substring(0,SHORT_ID_SIZE) : commitName );
    }
}
