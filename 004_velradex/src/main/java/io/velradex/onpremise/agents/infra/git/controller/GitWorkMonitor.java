package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Getter;

/**
 * The messages of the git work, reported to the cockpit when the work is done, and the factory
 * of the git commands.
 */
public class GitWorkMonitor extends GitWorkMsgsCollector {
    private static Logger LOG = LogFactory.getLogger(GitWorkMonitor.class);

    @Getter
    private GitCommandFactory commandFactory = new GitCommandFactory();

    /**
     * Kept with the infos, logged at debug level only.
     */
    public void addDebug(String debug) {
        // Kept in the infos at any log level, so it is reported with the work messages even when
        // debug logging is off.
        getInfos().add(debug);
        LOG.debug(debug);
    }

    public void addGitWorkConfiguration(String configuration) {
        // Always shown in the log, unlike addGitRepoConfiguration, where the caller chooses.
        addInfo("git work configuration: " + configuration, true);
    }

    public void addGitRepoConfiguration(String repoConfiguration, boolean showInLog) {
        addInfo(repoConfiguration, showInLog);
    }
}
