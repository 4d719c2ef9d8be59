/*
 * Base for source-control integrations; it binds a fixed type and workspace path to operations
 * that subclasses implement: discovering SCM data, filling commit indexes for classes and
 * reporting the repository URL.
 */
package io.velradex.onpremise.agents.buildscanner.scm.api;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;

import java.util.List;

import lombok.Data;

@Data
public abstract class SCMIntegration {
    private final SCMType scmType;
    private final String workspacePath;

    public SCMIntegration(SCMType scmType, String workspacePath) {
        this.scmType = scmType;
        this.workspacePath = workspacePath;
    }

    /**
     * By default every integration is accepted; a subclass may override this to reject a
     * workspace.
     */
    public boolean isValid() {
        return true;
    }

    public abstract SCMInfo discoverScmInfo(int commitHistoryLimit, boolean withContributors);

    public abstract List<HashedClassData> fillCommitIndexes(boolean isFullScan, String branchName, SCMInfo scmInfo, List<HashedClassData> classList);

    public abstract String getRepoUrl();
}
