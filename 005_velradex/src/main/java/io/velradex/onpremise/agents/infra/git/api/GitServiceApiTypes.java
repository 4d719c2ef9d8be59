/*
 * Defines the messages exchanged with the git service. SimpleResponse carries an optional
 * ErrorInfo, and DataResponse adds a typed payload on top of it. GitData is the upload body and is
 * built up step by step: addCommitData numbers commits in insertion order and takes the first one
 * added as the head commit, while addContributor removes duplicate contributors and returns the
 * index that a commit should store as its contributorIndex.
 */
package io.velradex.onpremise.agents.infra.git.api;

import static java.lang.String.format;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

public class GitServiceApiTypes {

    public static class GetGitDataSubmittedResponse extends DataResponse<GitDataSumbitted> {
        @Override
        public String toString() {
            // Prints the payload followed by the error, for example
            // "data=GitDataSumbitted(submitted=true), error:{null}".
            return super.toStringData();
        }
    }

    @Data
    @NoArgsConstructor
    public static class GitDataSumbitted {
        private boolean submitted;

        public GitDataSumbitted(boolean submitted) {
            this.submitted = submitted;
        }
    }

    @NoArgsConstructor
    public static class GetRefCommitResponse extends DataResponse<GitFilesTypes.RefCommitData> {
        /**
         * Only the payload is set; error stays null.
         */
        public GetRefCommitResponse(GitFilesTypes.RefCommitData data) {
            setData(data);
        }

        @Override
        public String toString() {
            return toStringData();
        }
    }

    @Data
    @NoArgsConstructor
    public static class GitData {
        private GitFilesTypes.ScmData scmData;
        /**
         * Serialized under the JSON key "commit" rather than the field name.
         */
        @JsonProperty(value = "commit")
        private String headCommit;
        private List<GitFilesTypes.GitCommitData> commitDetails = new ArrayList<>();
        private List<GitFilesTypes.ContributorData> contributors = new ArrayList<>();
        private GitDiffsTypes.BuildDiff buildDiff = new GitDiffsTypes.BuildDiff();

        /**
         * indexOf relies on ContributorData.equals (name and email). On a duplicate, the existing
         * index is returned and the passed entry is neither stored nor given an index. Adding A,
         * B, A returns 0, 1, 0.
         */
        public int addContributor(GitFilesTypes.ContributorData entry) {
            int index = contributors.indexOf(entry);
            if (index == -1) {
                index = contributors.size();
                entry.setIndex(index);
                contributors.add(entry);
            }
            return index;
        }

        /**
         * The first commit added becomes headCommit, so the order in which the caller adds commits
         * decides the head. Each index is the list size before the add: 0, 1, 2, and so on.
         */
        public void addCommitData(GitFilesTypes.GitCommitData commitData) {
            if (commitDetails.isEmpty()) {
                headCommit = commitData.getCommit();
            }

            commitData.setIndex(commitDetails.size());
            commitDetails.add(commitData);
        }

        @Override
        public String toString() {
            return GitDataPrinter.GIT_DATA_SHORT_PRINTER.toString(this);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class DataResponse<T> extends SimpleResponse {
        private T data;

        public String toStringData() {
            // Combines the payload with the parent's error text, for example "data=x,
            // error:{code=404, message='missing'}".
            return format("data=%s, %s", data, super.toString());
        }
    }

    @Data
    @NoArgsConstructor
    public static class SimpleResponse {
        private ErrorInfo error;

        public SimpleResponse(ErrorInfo error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return format("error:{%s}", error);
        }
    }

    @Data
    @NoArgsConstructor
    public static class ErrorInfo {
        private int code;
        private String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            // When StringUtils.isNotEmpty rejects the message, only the code is printed, as
            // "code=500 (no message)".
            if (StringUtils.isNotEmpty(message)) {
                return format("code=%s, message='%s'", code, message);
            }

            return format("code=%s (no message)", code);
        }
    }
}
