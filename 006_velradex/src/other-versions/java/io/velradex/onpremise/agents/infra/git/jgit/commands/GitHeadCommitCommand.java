/*
 * Runs git log as an external process to get the full hash of the HEAD commit for the repository's
 * root directory and returns it as the command's result. collectData builds the argument array,
 * executeAndProcessResults reads the first output line and waits for the process, and
 * findCommitHash accepts that line only when it is non-empty. The result is null when no process
 * could be created, when reading or waiting fails, or when git printed nothing.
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
     * Index of the placeholder after splitting the command on whitespace: "git" is 0, "-C" is 1
     * and the placeholder is 2.
     */
    private static final int PATH_PLACEHOLDER_POSITION_IN_COMMAND = 2;

    public GitHeadCommitCommand(GitRepo gitRepo) {
        super(gitRepo);
    }


    @Override
    protected String collectData() {
        String path = getGitRepo().getRootGitProjectDirectory();

        //-------------------------------------------------
        // We need the hash of the last commit. We execute the "log" git command for HEAD only,
        // printing just the full commit hash.
        String gitHeadCommitCommand = "git -C <path-placeholder> log -n 1 HEAD --pretty=format:%H";
        String[] gitHeadCommitCommandTokens = gitHeadCommitCommand.split("\\s");

        // The path replaces the token after the split, so a directory name with spaces stays one
        // argument.
        gitHeadCommitCommandTokens[PATH_PLACEHOLDER_POSITION_IN_COMMAND] = path;
        getGitWorkMonitor().addInfo("git log -n 1 HEAD " +
                "--pretty=format:%H, command: " +  Arrays.asList(gitHeadCommitCommandTokens), true);

        Optional<Process> process = SystemProcessFactory.createProcess(gitHeadCommitCommandTokens);

        return process.map(startedProcess -> executeAndProcessResults(startedProcess, path)).orElse(null);
    }

    private String executeAndProcessResults(Process process, String path) {
        String gitHeadCommitHash;
        int exitCode = -1;
        try (InputStream inputStream = process.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            // only the first line of the output is expected to hold the hash
            Optional<String> result = Optional.ofNullable(reader.readLine());

            // Waiting happens after the line has been read; the exit code is not checked on
            // success and is only logged on failure.
            exitCode = process.waitFor();

            gitHeadCommitHash = findCommitHash(result.orElse(null));
        } catch (IOException | InterruptedException e) {
            LOG.warn("Head Commit for. {} Reading non GIT initiated repository or GIT processing exception has occurred",
                    path, e);
            // The code is still -1 when the exception came before waitFor returned.
            LOG.warn("Process exit code was " + exitCode);
            getGitWorkMonitor().addException("git log -n 1 HEAD, exception ", getClass(), e);
            return null;
        }

        return gitHeadCommitHash;

    }

    private String findCommitHash(String line) {
            // A non-empty line is returned as is, with no trimming and no check of its format.
            if (StringUtils.isNotEmpty(line)) {
                getGitWorkMonitor().addInfo("git log -n 1 HEAD " +
                        "--pretty=format:%H, line: " + line, true);
                return line;
            }

        getGitWorkMonitor().addWarning("git log -n 1 HEAD, result first was null or empty");
        return null;
    }

}
