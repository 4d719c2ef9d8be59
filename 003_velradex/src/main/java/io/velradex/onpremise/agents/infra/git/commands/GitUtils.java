/*
 * Commit helpers: an eight-character short id taken from the commit's hex name, and a merge-commit
 * test.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import lombok.experimental.UtilityClass;

import org.eclipse.jgit.revwalk.RevCommit;

@UtilityClass
public class GitUtils {

    public static String shortId(RevCommit commit){
        return shortId(commit.getName());
    }

    /**
     * A name shorter than eight characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static String shortId(String commitName){
        return commitName.substring(0,8);
    }

    public static boolean isMergeCommit(RevCommit commit){
        // A merge commit is one with more than one parent.
        return (commit.getParents() != null) && (commit.getParentCount() > 1);
    }
}
