/*
 * Holds the types exchanged with the git service and GitData, which bundles the collected commits,
 * contributors, build diff and head commit for submission. Responses build on SimpleResponse,
 * which carries an ErrorInfo. DataResponse adds a typed payload, and its subclasses print both
 * payload and error through toStringData.
 */
package io.velradex.onpremise.agents.infra.git.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

public class GitServiceApiTypes {

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class DataResponse<T> extends SimpleResponse {
        private T data;
        /**
         * Lombok's generated toString shows only this class's own fields, so this joins the
         * payload with the parent's error text.
         */
        public String toStringData(){
            return String.format("data=%s, %s", data, super.toString());
        }
    }

    @NoArgsConstructor
    public static class GetRefCommitResponse extends DataResponse<GitFilesTypes.RefCommitData>{
        public GetRefCommitResponse(GitFilesTypes.RefCommitData data){
            setData(data);
        }
        @Override
        public String toString() {
            return toStringData();
        }
    }

    public static class GetGitDataSubmittedResponse extends DataResponse<GitDataSumbitted>{
        @Override
        public String toString() {
            return toStringData();
        }
    }

    @EqualsAndHashCode(callSuper = false)
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class GitDataSumbitted{
        private boolean submitted;
    }

    @NoArgsConstructor
    @Data
    public static class SimpleResponse {
        private ErrorInfo error;

        public SimpleResponse(ErrorInfo error){
            this.error = error;
        }

        @Override
        public String toString(){
            return String.format("error:{%s}", error);
        }
    }

    @NoArgsConstructor
    @Data
    public static class ErrorInfo{
        private int code;
        private String message;

        public ErrorInfo(int code, String message){
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString(){
            // A message rejected by StringUtils.isNotEmpty is replaced by "(no message)", so code
            // 500 then prints "code=500 (no message)".
            if (StringUtils.isNotEmpty(message)){
                return String.format("code=%s, message='%s'", code, message);
            }
            else{
                return String.format("code=%s (no message)", code);
            }
        }
    }


    /**
     * Git data collected for submission.
     */
    @NoArgsConstructor
    @Data
    public static class GitData {

        private GitFilesTypes.ScmData scmData;
        /**
         * Jackson reads and writes this field under the name commit rather than headCommit.
         */
        @JsonProperty("commit")
        private String headCommit;

        /**
         * The lists start empty, so the add methods can append without null checks; each entry's
         * index equals its list position.
         */
        private List<GitFilesTypes.GitCommitData> commitDetails = new ArrayList<>();

        private List<GitFilesTypes.ContributorData> contributors = new ArrayList<>();

        private GitDiffsTypes.BuildDiff buildDiff = new GitDiffsTypes.BuildDiff();

        public int addContributor(GitFilesTypes.ContributorData entry) {
            // Equal contributors are stored once: the returned index points at the existing entry,
            // or at the new one, whose index is the list size before adding.
            int index = contributors.indexOf(entry);
            if (index == -1) {
                index = contributors.size();
                entry.setIndex(index);
                contributors.add(entry);
            }
            return index;
        }

        public void addCommitData(GitFilesTypes.GitCommitData commitData) {
            // Only the first added commit sets headCommit; later calls leave it unchanged.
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
}
