/*
 * Holds the source-control data collected for a workspace: commit hashes, contributors, per-commit
 * log records and the commit indexes that touched each file path. Lombok generates the accessors,
 * equality and an all-fields constructor.
 */
package io.velradex.onpremise.agents.buildscanner.scm.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SCMInfo {

    private String headCommit;
    private List<String> commitHistory = new ArrayList<>();
    private List<ContributorData> contributors = new ArrayList<>();
    private List<? extends AbstractCommitLogData> commitLogData = new ArrayList<>();
    private Map<String, List<Integer>> commitsPerFile = new HashMap<>();
    private String repositoryUrl = "";

    public SCMInfo(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    /**
     * Only commit history and contributors are checked, so a value holding just a URL or
     * commits-per-file still counts as empty.
     */
    public boolean isEmpty() {
        return commitHistory.isEmpty() && contributors.isEmpty();
    }
}
