package io.velradex.onpremise.agents.buildscanner.scm.api;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Equality covers all four fields, so two records of the same commit with different dates or
 * titles are not equal.
 */
@AllArgsConstructor
@EqualsAndHashCode
public abstract class AbstractCommitLogData {
    /**
     * Commit's SHA code. Unique identifier of the commit.
     */
    @Getter @Setter private String commit;
    /**
     * Author date.<br>
     * Commits in git has two dates: author date and committer date. Usually they will have almost the same value,
     * the only difference is when patching commits, the author date will preserve the original author date,
     * and the committer date will change to when the patch was committed.
     */
    @Getter @Setter private long authorDate;
    /**
     * Committer date.<br>
     * Commits in git has two dates: author date and committer date. Usually they will have almost the same value,
     * the only difference when patching commits is the committer date will change to when the patch was committed,
     * and the author date will preserve the original author date.
     */
    @Getter @Setter private long committerDate;
    /**
     * Commit title.
     */
    @Getter @Setter private String title;
    //Body is ignored

    @Override
    public String toString() {
        // Dates print as raw long values inside quotes, with no formatting.
        return "commit='" + commit + '\'' +
                ", authorDate='" + authorDate + '\'' +
                ", committerDate='" + committerDate + '\'' +
                ", title='" + title + '\'';
    }
}
