/*
 * Holds the value types that describe collected git history: commits, contributors, per-file tree
 * entries, the repository descriptor and a reference commit. Commits and contributors carry an
 * index that equals and hashCode ignore, so an entry can be found in a list by content and then
 * given its position, as GitData.addContributor does. TreeFileData stores integer commit indices
 * rather than commit hashes. ScmData starts as type none with a null URL, and NONE_SCM is one
 * shared instance of that default.
 */
package io.velradex.onpremise.agents.infra.git.api;

import static io.velradex.onpremise.agents.infra.git.utils.GitUtils.shortId;
import static java.lang.String.format;

import io.velradex.onpremise.agents.infra.git.configuration.ScmSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

public class GitFilesTypes {
    /**
     * Shared static instance of the default ScmData: type none, every string field null.
     */
    public static ScmData NONE_SCM = new ScmData();

    public enum GitDiffStatus {
        added,
        deleted,
        modified,
        renamed,
        renamedAndModified
    }

    @Data
    @NoArgsConstructor
    public static class GitCommitData {
        /**
         * Position of this commit in GitData.commitDetails, set by addCommitData; left at 0 by
         * both constructors.
         */
        private int index;
        private String commit;
        private long authorDate;
        private long committerDate;
        private String title;
        /**
         * Position of the commit's author in GitData.contributors, as returned by addContributor.
         */
        private int contributorIndex;

        public GitCommitData(String commit, long authorDate, long committerDate, String title, int contributorIndex) {
            this.commit = commit;
            this.authorDate = authorDate;
            this.committerDate = committerDate;
            this.title = title;
            this.contributorIndex = contributorIndex;
        }

        @Override
        public String toString() {
            return format("index=%s, commit=%s, authorDate=%s, committerDate=%s, title=%s, contributorIndex=%s",
                    index, commit, authorDate, committerDate, title, contributorIndex);
        }

        @Override
        public int hashCode() {
            // index is left out, so two records of the same commit stored at different positions
            // have the same hash and compare equal.
            return Objects.hash(authorDate, commit, committerDate, contributorIndex, title);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Compares exact classes rather than using instanceof, so an instance of a subclass
            // never equals a GitCommitData.
            if (getClass() != obj.getClass())
                return false;
            GitCommitData other = (GitCommitData) obj;
            return authorDate == other.authorDate && Objects.equals(commit, other.commit)
                    && committerDate == other.committerDate && contributorIndex == other.contributorIndex
                    && Objects.equals(title, other.title);
        }
    }


    @Data
    @NoArgsConstructor
    public static class ContributorData {
        /**
         * Position in GitData.contributors; assigned by addContributor only when no equal entry is
         * already present.
         */
        private int index;
        private String name;
        private String email;

        public ContributorData(String name, String email) {
            this.name = name;
            this.email = email;
        }

        @Override
        public int hashCode() {
            // Identity is name plus email, so one person who appears under two emails counts as
            // two contributors.
            return Objects.hash(email, name);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ContributorData other = (ContributorData) obj;
            return Objects.equals(email, other.email) && Objects.equals(name, other.name);
        }

        @Override
        public String toString() {
            return format("index=%s, name=%s, email=%s", index, name, email);
        }
    }

    @Data
    @NoArgsConstructor
    public static class TreeFileData {
        private String hash;
        /**
         * Appended in call order by addCommitIndex; duplicates are kept and never removed.
         */
        private List<Integer> commitIndices = new ArrayList<>();

        public TreeFileData(String hash) {
            this.hash = hash;
        }

        public void addCommitIndex(int index) {
            this.commitIndices.add(index);
        }

        @Override
        public String toString() {
            return format("hash=%s, commits:[%s]", hash, toString(commitIndices));
        }

        /**
         * Joins the values with ", " and adds no brackets, which the caller supplies: [3, 7]
         * prints as "commits:[3, 7]" and an empty list as "commits:[]".
         */
        private String toString(List<Integer> commits) {
            StringBuilder buf = new StringBuilder();
            int loopCtr = 0;
            for (int entry : commits) {
                if (++loopCtr > 1) {
                    buf.append(", ");
                }
                buf.append(entry);
            }

            return buf.toString();
        }
    }


    public enum ScmType {git, none;
        /**
         * Returns "[git, none]", in declaration order.
         */
        public static String valuesToString() {
            return Arrays.toString(ScmType.values());
        }
    }

    @Data
    @NoArgsConstructor
    public static class ScmData {
        /**
         * A null URL together with type none marks "no SCM"; the no-arg constructor leaves both in
         * place.
         */
        private String repositoryUrl = null;
        private ScmType type = ScmType.none;
        private String provider;
        private String version;
        private String baseUrl;

        /**
         * Any URL, including null, switches type to git.
         */
        public ScmData(String repositoryUrl) {
            this.repositoryUrl = repositoryUrl;
            this.type = ScmType.git;
        }

        /**
         * settings must not be null, because applyScmSettings reads it without a check.
         */
        public ScmData(String repositoryUrl, ScmSettings settings) {
            this(repositoryUrl);
            applyScmSettings(settings);
        }

        private void applyScmSettings(ScmSettings settings) {
            this.provider = settings.getGitProvider();
            this.version = settings.getVersion();
            this.baseUrl = settings.getBaseUrl();
        }

        @Override
        public String toString() {
            return format("repositoryUrl=%s, type=%s, provider=%s, version=%s, baseUrl=%s",
                    repositoryUrl, type, provider, version, baseUrl);
        }
    }

    @Data
    @NoArgsConstructor
    public static class RefCommitData {
        private String commit;

        boolean sendFullData = false;

        public RefCommitData(String commit, boolean sendFullData) {
            this.commit = commit;
            this.sendFullData = sendFullData;
        }

        @Override
        public String toString() {
            // Prints the commit through shortId rather than the full hash.
            return format("ref-commit=%s, sendFullData=%s", shortId(commit), sendFullData);
        }
    }
}
