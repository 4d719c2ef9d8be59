/*
 * Compact commit record that adds a contributor index to the commit, dates and title held by the
 * base class. Jackson skips unknown JSON properties when reading it, and the equality and hash
 * code it generates include the base fields.
 */
package io.velradex.onpremise.agents.buildscanner.scm.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Representation of git commit info, minimized version.<br>
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@EqualsAndHashCode(callSuper = true)
@Data
public class CommitLogData extends AbstractCommitLogData{
    /**
     * A boxed Integer, so it may be null; toString then prints contributorIndex='null'.
     */
    Integer contributorIndex;

    public CommitLogData(String commit, long authorDate, long committerDate, String title, Integer contributorIndex) {
        super(commit, authorDate, committerDate, title);
        this.contributorIndex = contributorIndex;
    }

    @Override
    public String toString() {
        // Puts braces around the base text, e.g. {commit='a1', authorDate='5', committerDate='6',
        // title='t', contributorIndex='2'}.
        return String.format("{%s, contributorIndex='%s'}", super.toString(), contributorIndex);
    }
}
