/*
 * Gives each proc its GitController's repo, configuration, monitor, command factory and server
 * proxy. Each getter asks the controller on every call, so a proc keeps no copies of these.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.Getter;

/**
 * A piece of git work that GitController runs (GitController.executeGitWorkProc) on its repo,
 * configuration, monitor and server proxy.
 */
public abstract class GitWorkProc<T> {
    @Getter
    private final GitController controller;

    public GitWorkProc(GitController controller) {
        this.controller = controller;
    }

    /**
     * Returns whether the work succeeded; CollectAndSendGitDataProc, for one, adds an error to the
     * monitor before returning false.
     */
    public abstract boolean execute();

    protected GitRepo getGitRepo() {
        return controller.getGitRepo();
    }

    protected GitWorkConfiguration getCfg() {
        return controller.getCfg();
    }

    protected GitWorkMonitor getGitWorkMonitor() {
        return controller.getGitWorkMonitor();
    }

    /**
     * The factory is reached through the monitor, not held by the controller.
     */
    protected GitCommandFactory getCommandFactory() {
        return controller.getGitWorkMonitor().getCommandFactory();
    }

    protected GitServiceProxy getGitServiceProxy() {
        return controller.getGitServiceProxy();
    }
}
