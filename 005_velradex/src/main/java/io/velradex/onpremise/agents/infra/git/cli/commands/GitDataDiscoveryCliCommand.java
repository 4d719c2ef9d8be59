/*
 * Base for git commands that fill a GitDiscoveryData object given at construction. collectData
 * runs the command only when that object has a reference id, and returns the same object after
 * subclasses have filled it while reading output. Output lines are kept only when the
 * configuration enables debug info, and toStringCliOuptput joins them for debug messages.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class GitDataDiscoveryCliCommand extends GitCliCommand<GitDiscoveryData> {
    private GitDiscoveryData gitDiscoveryData;
    private GitWorkConfiguration configuration;


    public GitDataDiscoveryCliCommand(GitRepo gitRepo, GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        super(gitRepo);
        this.gitDiscoveryData = gitDiscoveryData;
        this.configuration = configuration;
    }

    @Override
    protected GitDiscoveryData collectData() {
        // With no reference id git is not run, and the data comes back unchanged.
        if(getReferenceId() != null) {
            runCli();
        }
        return gitDiscoveryData;
    }

    protected String getReferenceId(){
        return gitDiscoveryData.getReferenceId();
    }

    protected String toStringCliOuptput(){
        String lineSeparator = System.getProperty("line.separator");
        // The builder starts with a separator so the dump begins on a new line; for example, lines
        // a and b give "\na\nb\n" on Unix.
        StringBuilder builder = new StringBuilder(lineSeparator);
        for (String line: getCliOutput()) {
            builder.append(line)
            .append(lineSeparator);
        }
        return builder.toString();
    }

    @Override
    protected boolean doAccumulateCliOutput(){
        return configuration.isDebugInfoEnabled();
    }
}
