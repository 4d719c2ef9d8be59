/*
 * Adapts a local git repository to the SCM integration contract. It locates and opens the
 * repository through GitRepo, reads the commit log into SCMInfo, and rewrites the physical paths
 * of scanned files to their git paths before attaching commit indexes. isValid must run first,
 * because it calls init, the only place here that opens the repository. The discovery methods only
 * check whether a Git object exists, and without one they return their input unchanged.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMInfo;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMIntegration;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMType;
import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jgit.api.Git;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitIntegration extends SCMIntegration{

    private static Logger LOG = LogFactory.getLogger(GitIntegration.class);

    @Getter @Setter
    private GitRepo gitRepo;

    public GitIntegration(String workspacePath) {
        // With no top-most folder, the upward search for .git is bounded only by the file system
        // root.
        this(workspacePath, null);
    }

    public GitIntegration(String workspacePath, String topMostGitFolderToSearch) {
        super(SCMType.git, workspacePath);
        gitRepo = new GitRepo(workspacePath, topMostGitFolderToSearch);
    }

    public void init() {
        gitRepo.getOrOpenRepository();
    }

    @Override
    public boolean isValid() {
        init();
        return isGitInitialized();
    }

    @Override
    public SCMInfo discoverScmInfo(int commitHistoryLength, boolean sendContributors) {
        SCMInfo scmInfo = new SCMInfo(getRepoUrl());

        // Without an open repository, the result carries only the repository URL, which is an
        // empty string in that case.
        if (isGitInitialized()) {
            GitCommitLogDiscoveryProcedure procedure = new GitCommitLogDiscoveryProcedure(gitRepo.getGit(), commitHistoryLength, sendContributors, scmInfo);
            scmInfo = procedure.discover();
        }

        return scmInfo;
    }

    @Override
    public List<HashedClassData> fillCommitIndexes(boolean sendContributors, String moduleName, SCMInfo scmInfo, List<HashedClassData> scannedFilesData) {
        // Work happens only when commit history exists and contributors are requested; otherwise
        // the list comes back as it was passed.
        if (!scmInfo.getCommitHistory().isEmpty() && sendContributors) {

            if (!isGitInitialized()) {
                LOG.warn("Cannot collect files from git - git was not found");
            }
            else {
                Git git = gitRepo.getGit();

                GitFileNamesDiscoveryProcedure proc = new GitFileNamesDiscoveryProcedure(git, moduleName);
                GitFileNamesContainer gitNames = proc.discover();

                if (!scannedFilesData.isEmpty()) {
                    scannedFilesData = updateScannedFilesData(scmInfo.getCommitsPerFile(), gitNames, scannedFilesData);
                }
            }
        }

        return scannedFilesData;
    }

    @Override
    public String getRepoUrl() {
        return gitRepo.getRepoUrl();
    }

    protected List<HashedClassData> updateScannedFilesData(Map<String, List<Integer>> commitsPerFile, GitFileNamesContainer gitNames, List<HashedClassData> fileDataList) {
        for (HashedClassData fileData: fileDataList) {
            // The path is replaced before commit indexes are initialized from commitsPerFile, and
            // the list is updated in place and the same instance returned.
            fileData.setPhysicalPath(resolveGitPath(gitNames, fileData));
            fileData.initCommitIndexes(commitsPerFile);
        }

        LOG.info("Scanned files data was updated with commits {}", ToStringFormatter.FileCommitsFormatter.toStringFileCommits(fileDataList));
        return fileDataList;
    }

    protected String resolveGitPath(GitFileNamesContainer gitNames, HashedClassData fileData) {
        String filePath =  gitNames.getMatchingFile(fileData.getPhysicalPath());
        if (filePath == null) {
            // As a fallback example, workspace '/ws' and path 'src/A.java' give '/ws/src/A.java'
            // on a system whose separator is '/'.
            filePath = getWorkspacePath() + File.separator + fileData.getPhysicalPath();
            LOG.info("Scanned file '{}' not found in git; using path '{}'", fileData.getPhysicalPath(), filePath);
        }
        return filePath;
    }

    /**
     * True once GitRepo holds a Git object, and false until init has succeeded or one has been
     * set.
     */
    private boolean isGitInitialized() {
        return gitRepo.getGit() != null;
    }
}
