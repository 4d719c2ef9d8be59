/*
 * Serves as the SCM integration when no source control is used. It registers type none with the
 * workspace path and reports an empty repository URL. It discovers a fresh SCMInfo whatever
 * history length or contributor flag is asked for, and hands scanned file data back without adding
 * commit indexes.
 */
package io.velradex.onpremise.agents.buildscanner.scm.utils;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMInfo;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMIntegration;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMType;

import java.util.List;

/**
 * Integration of no SCM
 */
public class NullSCMIntegration extends SCMIntegration {

    public NullSCMIntegration(String workspacePath) {
        super(SCMType.none, workspacePath);
    }

    @Override
    public String getRepoUrl() {
        return "";
    }

    @Override
    public SCMInfo discoverScmInfo(int commitHistoryLength, boolean withContributors) {
        return new SCMInfo();
    }

    @Override
    public List<HashedClassData> fillCommitIndexes(boolean sendContributors, String moduleName, SCMInfo scmInfo, List<HashedClassData> scannedFilesData) {
        // The same list instance comes back, so callers keep working on their own input.
        return scannedFilesData;
    }

}
