package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;

import lombok.Getter;

/**
 * Collects the files of the HEAD tree, which the build scanner matches its scanned files against.
 */
public class CollectFilesLookupProc extends GitWorkProc<GitFilesLookup> {
    @Getter
    private GitFilesLookup filesLookup;

    public CollectFilesLookupProc(GitController controller) {
        super(controller);
    }

    @Override
    public boolean execute() {
        filesLookup = getCommandFactory().createGitFilesLookupCommand(getGitRepo()).run();
        // A null lookup from the command fails the proc and leaves the getter returning null.
        return filesLookup != null;
    }
}
