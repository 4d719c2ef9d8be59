/*
 * Gathers the file paths that `git ls-tree` lists at HEAD into a GitFilesLookup. The inherited
 * collectData runs the command and passes each path that survives the filter to consume, which
 * adds it to the lookup; the override then logs the count and returns that same lookup.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import org.slf4j.Logger;

public class GitFilesLookupCommand extends GitTreeCommand<GitFilesLookup> {

    private static final Logger LOG = LogFactory.getLogger(GitFilesLookupCommand.class);

    private final GitFilesLookup filesLookup = new GitFilesLookup();

    public GitFilesLookupCommand(GitRepo gitRepo) {
        super(gitRepo);
    }


    /**
     * Called by the superclass once per filtered path, in output order.
     */
    public void consume(String filePath) {
        filesLookup.addGitFile(filePath);
    }


    protected GitFilesLookup collectData() {
        super.collectData();
        LOG.info("collected {} file names from 'git'", filesLookup.getSize());
        LOG.debug("File names :\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, filesLookup.getTreeFilesMap()) );
        return filesLookup;
    }
}
