/*
 * Builds each git command from the repo. The cli diff, ranges and log commands also take the
 * discovery data and the work configuration. Each call returns a new command and keeps nothing.
 * Procs get the single factory through the monitor, not by creating commands themselves.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.cli.commands.GitDiffRangesCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitDiffsCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitLogCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitVersionCliCommand;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitFilesLookupCommand;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitHeadCommitCommand;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitTreeFilesCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

/**
 * Creates the git cli and JGit commands that the git work runs.
 */
public class GitCommandFactory {

    /**
     * The version command needs only the repo.
     */
    public GitVersionCliCommand createGitVersionCliCommand(GitRepo gitRepo) {
        return new GitVersionCliCommand(gitRepo);
    }

    /**
     * The diffs, ranges and log commands must get the same GitDiscoveryData instance. The ranges
     * and log results only update files already in its map, so the diffs command has to run first.
     * Otherwise touched lines and commit indexes find no file and are dropped.
     */
    public GitDiffsCliCommand createGitDiffsCliCommand(GitRepo gitRepo, GitDiscoveryData gitDiscoveryData, GitWorkConfiguration cfg) {
        return new GitDiffsCliCommand(gitRepo, gitDiscoveryData, cfg);
    }

    public GitDiffRangesCliCommand createGitDiffRangesCliCommand(GitRepo gitRepo, GitDiscoveryData gitDiscoveryData, GitWorkConfiguration cfg) {
        return new GitDiffRangesCliCommand(gitRepo, gitDiscoveryData, cfg);
    }

    /**
     * Log lines name a file by its path at the time of that commit. The shared discovery data maps
     * old rename paths to the new ones, so those commits still reach the renamed file.
     */
    public GitLogCliCommand createGitLogCliCommand(GitRepo gitRepo, GitDiscoveryData gitDiscoveryData, GitWorkConfiguration cfg) {
        return new GitLogCliCommand(gitRepo, gitDiscoveryData, cfg);
    }

    /**
     * The three JGit commands read the repo alone and take no discovery data or configuration.
     */
    public GitTreeFilesCommand createGitTreeFilesCommand(GitRepo gitRepo) {
        return new GitTreeFilesCommand(gitRepo);
    }

    public GitHeadCommitCommand createGitHeadCommitCommand(GitRepo gitRepo) {
        return new GitHeadCommitCommand(gitRepo);
    }

    /**
     * CollectFilesLookupProc runs this one; a null result from run makes that proc fail.
     */
    public GitFilesLookupCommand createGitFilesLookupCommand(GitRepo gitRepo) {
        return new GitFilesLookupCommand(gitRepo);
    }
}
