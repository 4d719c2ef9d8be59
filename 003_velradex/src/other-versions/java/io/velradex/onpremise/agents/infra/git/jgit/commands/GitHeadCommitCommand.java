/*
 * Finds the hash of the HEAD commit by running `git -C <repo root> log -n 1 HEAD
 * --pretty=format:%H` as an external process. collectData builds the argument array,
 * executeAndProcessResults reads the first output line and waits for the exit code, and
 * findCommitHash turns that line into the result. A missing process, an I/O or interrupt failure,
 * or an empty line yields null, and each step is also recorded in the work monitor.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.SystemProcessFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;

public class GitHeadCommitCommand extends GitCommand<String> {

    private static final Logger LOG = LogFactory.getLogger(GitHeadCommitCommand.class);
    /**
     * Index of the placeholder token after splitting: git, -C, <path-placeholder>.
     */
    private static final int PATH_PLACEHOLDER_POSITION_IN_COMMAND = 2;

    public GitHeadCommitCommand(GitRepo gitRepo) {
        super(gitRepo);
    }


    @Override
    protected String collectData() {
        final String path = getGitRepo().getRootGitProjectDirectory();
        final String command = "git -C <path-placeholder> log -n 1 HEAD --pretty=format:%H";
        final String[] gitLogCommand = command.split("\\s");
        // Substituting after the split keeps a root path that contains spaces as one argument.
        gitLogCommand[PATH_PLACEHOLDER_POSITION_IN_COMMAND] = path;

        getGitWorkMonitor().addInfo("git log -n 1 HEAD --pretty=format:%H, command: " + Arrays.asList(gitLogCommand), true);

        final Optional<Process> process = SystemProcessFactory.createProcess(gitLogCommand);

        // If no process could be created, the result is null.
        return process.map(startedProcess ->
                executeAndProcessResults(startedProcess, path))
                .orElse(null);
    }


    private String executeAndProcessResults(Process process, String path) {

        int exitCode = -1;

        try (InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)) ) {

            // Only the first line is read, since with -n 1 the output holds just one hash line.
            String line = reader.readLine();

            exitCode = process.waitFor();

            if (exitCode != 0) {
                logErrorDescription(process, path, exitCode);
            }

            // The exit code only decides whether stderr is logged; the result comes from the
            // stdout line alone.
            return findCommitHash(line);

        } catch (IOException | InterruptedException ex) {
            LOG.warn("Head Commit for: {}. Reading non GIT initiated repository or GIT processing exception has occurred", path, ex);
            // Stays -1 when the failure came before waitFor returned.
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addException("git log -n 1 HEAD, exception ", getClass(), ex);
            return null;
        }
    }

    private void logErrorDescription(Process process, String path, int exitCode) throws IOException {
        try (InputStream errorStream = process.getErrorStream();
            BufferedReader errorReader = new BufferedReader(
                new InputStreamReader(errorStream)) ) {

            // Only the first stderr line is reported.
            String errorLine = errorReader.readLine();

            LOG.warn("Head Commit for: {}. Reading non GIT initiated repository or GIT processing error: {}", path, errorLine);
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addWarning("git log -n 1 HEAD, error: " + errorLine);
        }
    }

    private String findCommitHash(String line) {
        if (StringUtils.isNotEmpty(line)) {
            getGitWorkMonitor().addInfo("git log -n 1 HEAD --pretty=format:%H, line: " + line, true);
            return line;
        }

        getGitWorkMonitor().addWarning("git log -n 1 HEAD, result first was null or empty");
        return null;
    }

}
