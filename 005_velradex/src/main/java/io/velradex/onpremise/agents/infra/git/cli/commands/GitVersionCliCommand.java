/*
 * Checks that the repo's configured git executable answers: the constructor builds a GitExecInfo
 * from the repo's exec path, collectData runs the command once and returns that same instance, and
 * handleOutputLine marks it found on a line with the version prefix; reportResults then writes it
 * with the command output to the git work monitor.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.configuration.GitExecInfo;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Runs "git --version" with the repo's git executable: the executable is found when git answers
 * "git version ...".
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GitVersionCliCommand extends GitCliCommand<GitExecInfo> {
    private static final String GIT_VERSION_PREFIX = "git version";

    private GitExecInfo gitExecInfo;

    public GitVersionCliCommand(GitRepo gitRepo) {
        super(gitRepo);
        this.gitExecInfo = new GitExecInfo(gitRepo.getGitExecPath());
    }

    @Override
    protected GitExecInfo collectData() {
        // The returned object is the one built in the constructor, so gitExecFound stays as
        // GitExecInfo starts unless some output line matched.
        runCli();
        return gitExecInfo;
    }

    @Override
    protected String getGitCliArgs() {
        return GitCliConstants.GIT_VERSION_CLI;
    }

    @Override
    protected boolean handleOutputLine(String outputLine) {
        // The match is case-sensitive and anchored at the start, so "git version 2.39.0" counts,
        // while a line with leading text or spaces before it does not.
        if (outputLine.startsWith(GIT_VERSION_PREFIX)) {
            gitExecInfo.setGitExecFound(true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean doAccumulateCliOutput() {
        return true;
    }

    @Override
    protected void reportResults() {
        getGitWorkMonitor().addInfo(String.format("git executable: %s, output: %s", gitExecInfo, getCliOutput()), true);
    }
}
