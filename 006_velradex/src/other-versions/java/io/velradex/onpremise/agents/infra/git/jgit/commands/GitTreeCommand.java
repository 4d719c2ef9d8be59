/*
 * Lists the files tracked at HEAD under the repository root by running git ls-tree as an external
 * process, and hands each output path that passes the file filter to consume, which subclasses
 * supply through TreeFilesConsumer. collectData returns null in every case, so a subclass must
 * keep its results from its consume calls. Failures are logged and recorded on the work monitor
 * instead of being thrown.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.SystemProcessFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class GitTreeCommand<T> extends GitCommand<T> implements TreeFilesConsumer {

    private static Logger LOG = LogFactory.getLogger(GitTreeCommand.class);

    /**
     * Applied to each output line; the Lombok setter allows it to be replaced.
     */
    private GitFileFilter filter = new GitFileFilter();

    public GitTreeCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    protected T collectData() {
        String path = getGitRepo().getRootGitProjectDirectory();

        LOG.info("git ls-tree execution for '{}'", path);
        String gitLsTreeCommand = "git ls-tree --name-only -r HEAD <path-placeholder>";

        String[] gitLsTreeCommandTokens = gitLsTreeCommand.split("\\s");
        // The placeholder is the last token and is replaced after the split, so a path with spaces
        // stays one argument; createProcess also receives the path.
        gitLsTreeCommandTokens[gitLsTreeCommandTokens.length - 1] = path;
        getGitWorkMonitor().addInfo("git ls-tree, command: " + Arrays.asList(gitLsTreeCommandTokens), true);

        Optional<Process> process = SystemProcessFactory.createProcess(gitLsTreeCommandTokens, path);

        process.ifPresent(startedProcess -> executeAndProcessResults(startedProcess, path));

        return null;
    }


   private void executeAndProcessResults(Process process, String path) {
        int exitCode = -1;

        try (InputStream inputStream = process.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));) {
            // Lines are consumed while they are read, before waitFor, and the exit code is not
            // checked on success.
            reader.lines().filter(line -> filter.match(line)).forEach(this::consume);
            exitCode = process.waitFor();
        } catch (IOException e) {
            LOG.warn("Git tree command. Verify if the path exists and there are correct permissions to it: '{}'", path);
            LOG.warn("Reading non GIT initiated repository or GIT processing exception has occurred", e);
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addError("git ls-tree: exception in path: '" + path + "' " + e.getMessage());
        } catch (InterruptedException e) {
            LOG.warn("git process execution failed", e);
            getGitWorkMonitor().addError("git ls-tree: exception in path: '" + path + "' " + e.getMessage());
        }
    }

    @Override
    protected String getErrorMsg() {
        return "tree files collect";
    }
}
