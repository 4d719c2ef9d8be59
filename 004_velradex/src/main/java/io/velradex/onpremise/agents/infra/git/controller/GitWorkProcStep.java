package io.velradex.onpremise.agents.infra.git.controller;

/**
 * One step of a git work proc: takes its input, executes, and hands on its data.
 */
public abstract class GitWorkProcStep<T, I> extends GitWorkProc<T> {

    public GitWorkProcStep(GitController controller) {
        super(controller);
    }

    /**
     * Must be set before execute, as CollectAndSendGitDataProc does.
     */
    public abstract void setInput(I input);

    public abstract T getData();
}
