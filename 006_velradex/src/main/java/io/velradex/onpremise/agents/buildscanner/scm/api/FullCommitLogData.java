package io.velradex.onpremise.agents.buildscanner.scm.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * Representation of git commit info.<br>
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FullCommitLogData extends AbstractCommitLogData {
    @Getter @Setter private String authorName;
    @Getter @Setter private String authorEmail;
    /**
     * Committer name.<br>
     * Commits in git has two names: author name and committer name. Usually they will have the same value,
     * the only difference when patching commits is the committer name will change to the name of who committed the patch,
     * and the author name will preserve the name of the original author.
     */
    @Getter @Setter private String committerName;
    /**
     * Committer email address.<br>
     * Same meaning as committerName.
     */
    @Getter @Setter private String committerEmail;

    /**
     * Dates come after the name and email fields here, unlike the base constructor, so argument
     * order must be checked when calling.
     */
    public FullCommitLogData(String commit, String authorName, String authorEmail,
                             String committerName, String committerEmail,
                             long authorDate, long committerDate,
                             String title) {
        super(commit, authorDate, committerDate, title);
        this.authorName = authorName;
        this.authorEmail = authorEmail;
        this.committerName = committerName;
        this.committerEmail = committerEmail;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The base equals compares commit, dates and title. Only the person fields are added
        // below.
        if(!super.equals(o)){
            return false;
        }

        FullCommitLogData that = (FullCommitLogData) o;

        // These fields are dereferenced directly, so a null author or committer field on this
        // object throws NullPointerException.
        if (!getAuthorName().equals(that.getAuthorName())) {
            return false;
        }
        if (!getAuthorEmail().equals(that.getAuthorEmail())) {
            return false;
        }
        if (!getCommitterName().equals(that.getCommitterName())) {
            return false;
        }
        return getCommitterEmail().equals(that.getCommitterEmail());

    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: every field compared there is hashed here. Null
        // commit, name, email or title throws NullPointerException.
        int result = getCommit().hashCode();
        result = 31 * result + getAuthorName().hashCode();
        result = 31 * result + getAuthorEmail().hashCode();
        result = 31 * result + getCommitterName().hashCode();
        result = 31 * result + getCommitterEmail().hashCode();
        // Folds the 64-bit date into 32 bits by XORing the high half into the low half, the same
        // approach Long.hashCode uses.
        result = 31 * result + (int) (getAuthorDate() ^ (getAuthorDate() >>> 32));
        result = 31 * result + (int) (getCommitterDate() ^ (getCommitterDate() >>> 32));
        result = 31 * result + getTitle().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "{" +
                super.toString() +
                ", authorName='" + authorName + '\'' +
                ", authorEmail='" + authorEmail + '\'' +
                ", committerName='" + committerName + '\'' +
                ", committerEmail='" + committerEmail + '\'' +
                '}';
    }
}
