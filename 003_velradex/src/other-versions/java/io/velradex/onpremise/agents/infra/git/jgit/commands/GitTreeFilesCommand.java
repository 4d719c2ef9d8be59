/*
 * Turns the HEAD file listing into a FileDiffsMap in which every filtered path is entered as an
 * added file, and returns that map after the inherited ls-tree run.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

public class GitTreeFilesCommand extends GitTreeCommand<GitDiffsTypes.FileDiffsMap> {

    private final GitDiffsTypes.FileDiffsMap files = new GitDiffsTypes.FileDiffsMap();

    public GitTreeFilesCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    public void consume(String filePath) {
     files.putAddedFile(filePath);
    }


    @Override
    protected GitDiffsTypes.FileDiffsMap collectData() {
        super.collectData();
        return files;
    }
}
