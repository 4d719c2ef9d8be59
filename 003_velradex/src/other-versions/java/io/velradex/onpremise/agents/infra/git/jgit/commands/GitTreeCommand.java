/*
 * Base for commands that list every file tracked at HEAD with `git ls-tree --name-only -r HEAD
 * <repo root>` and hand each path to a subclass. collectData builds the arguments and starts the
 * process; executeAndProcessResults streams stdout lines through the GitFileFilter and calls
 * consume, the TreeFilesConsumer method each subclass supplies, then waits for the exit code and
 * logs the first stderr line on failure. The base collectData always returns null, so subclasses
 * accumulate paths in their own state during consume and return it after calling super.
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
     * Decides which listed paths reach consume; Lombok generates a setter so it can be replaced
     * before collectData runs.
     */
    private GitFileFilter filter = new GitFileFilter();

    public GitTreeCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    protected T collectData() {
        String path = getGitRepo().getRootGitProjectDirectory();
        LOG.info("git ls-tree execution for '{}'", path);
        String command = "git ls-tree --name-only -r HEAD <path-placeholder>";
        // last param is root of the repo
        final String[] gitTreeCommand = command.split("\\s");
        // put directory path (command param) in the last position
        gitTreeCommand[gitTreeCommand.length-1] = path;

        getGitWorkMonitor().addInfo("git ls-tree, command: " + Arrays.asList(gitTreeCommand), true);
        // The repo root is passed both as the last git argument and as the second argument to
        // createProcess.
        Optional<Process> process = SystemProcessFactory.createProcess(gitTreeCommand, path);

        // When no process is created, consume is never called.
        process.ifPresent(startedProcess -> executeAndProcessResults(startedProcess, path));

       return null;
    }

    private void executeAndProcessResults(Process process, String path) {
        int exitCode = -1;
        try (InputStream inputStream = process.getInputStream();
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(inputStream)) ) {

            // Stdout is read to its end before waitFor, so the process cannot stall on a full
            // output pipe while this thread waits for it to exit.
            reader.lines().filter(line -> filter.match(line))
                    .forEach(this::consume);

            exitCode = process.waitFor();

            if (exitCode != 0) {
                logErrorDescription(process, path, exitCode);
            }

        } catch (IOException ex) {
            LOG.warn("Git tree command. Verify if the path exists and there are correct permissions to it: '{}'",path);
            LOG.warn("Reading non GIT initiated repository or GIT processing exception has occurred", ex);
            LOG.warn("Process exit code was " + exitCode);
            // Exceptions are logged and recorded, not rethrown, so the subclass still returns
            // whatever paths were consumed before the failure.
            getGitWorkMonitor().addError("git ls-tree: exception in path: '" + path + "' " +  ex.getMessage());
        } catch (InterruptedException ex) {
            LOG.warn("git process execution failed", ex);
            getGitWorkMonitor().addError("git ls-tree: exception in path: '" + path + "' " +  ex.getMessage());
        }
    }

    @Override
    protected String getErrorMsg() {
        return "tree files collect";
    }

    private void logErrorDescription(Process process, String path, int exitCode) throws IOException {
        try (InputStream errorStream = process.getErrorStream();
             BufferedReader errorReader = new BufferedReader(
                     new InputStreamReader(errorStream)) ) {

            String errorLine = errorReader.readLine();

            LOG.warn("git ls-tree for: {}. Reading non GIT initiated repository or GIT processing error: {}", path, errorLine);
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addWarning("git ls-tree: error in path: '" + path + "' " + errorLine);
        }

    }

}
