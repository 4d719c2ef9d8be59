/*
 * Base class for commands that run a git command line in the repository directory and parse its
 * standard output one line at a time. A subclass builds the command with buildCliCmd and decides
 * in handleOutputLine whether each line is kept in cliOutput, with tabs turned into spaces. It may
 * also override reportResults, which runs only after git exits with status 0. Start failures,
 * interruptions and nonzero exits are recorded on the work monitor instead of being thrown, and
 * runCli then returns false.
 */
package io.velradex.onpremise.agents.infra.git.commands.gitcli;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.git.commands.GitCommand;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import io.velradex.dependencies.org.slf4j.Logger;

@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class GitCliCommand<T> extends GitCommand<T>
{
    private static Logger LOG = LogFactory.getLogger(GitCliCommand.class);
    
    @Setter
    @Getter
    private List<String> cliOutput = new ArrayList<>();

    
    public GitCliCommand(final GitRepo gitRepo)
    {
        super(gitRepo);
    }

    protected boolean runCli()
    {
        String cmd = buildCliCmd();
        LOG.debug("executing git cli: '{}' from cwd:'{}'", cmd, getGitRepo().getRepoPath());
        List<String> commandArgs = new ArrayList<>();
        // On Windows the command is passed to cmd.exe /C, so the shell resolves git.
        if (OsDetector.isWindows()) {
            commandArgs.add("cmd.exe");
            commandArgs.add("/C");
        }
        // Arguments are split on single spaces, so no argument may contain a space. For example,
        // "git show abc --name-status" becomes four arguments, and a trailing space adds no empty
        // argument.
        List<String> args = Arrays.asList(cmd.split(" "));
        commandArgs.addAll(args);

        try {
            ProcessBuilder pb = new ProcessBuilder(commandArgs);
            pb.directory(new File(getGitRepo().getRepoPath()));
            // Standard error is discarded, so only standard output reaches the parser and an
            // unread error pipe cannot stall git.
            pb.redirectError(ProcessBuilder.Redirect.to(new File(OsDetector.isWindows() ? "NUL" : "/dev/null")));
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            // All output is drained before waitFor, because a process blocked on a full output
            // pipe would never exit.
            while (readGitOutputLine(reader))
            {}
            
            int exitCode = process.waitFor();
            // On a nonzero exit, reportResults is skipped even if some lines were already parsed.
            if (exitCode != 0) {
                handleRunCliException(cmd, new IllegalStateException("git exited with status " + exitCode));
                return false;
            }
            
            reportResults();

            return true;
        }
        catch (Throwable e) {
            handleRunCliException(cmd, e);
            return false;
        }
    }
    
    protected boolean readGitOutputLine(BufferedReader reader)
    {
        try {
            // Returns false only at end of stream. A line whose read or handling throws is
            // recorded, skipped, and reading goes on.
            String line = reader.readLine();
            if (line == null) {
                return false;
            }
            
            if (handleOutputLine(line)) {
                getCliOutput().add(line.replace('\t', ' '));
            }
        }
        catch (Throwable e) {
            getGitWorkMonitor().addException("failed to read a line from git cli output, line was skipped",  getClass(), e);
        }
        
        return true;

    }

    protected void handleRunCliException(String cmd, Throwable e)
    {
        getGitWorkMonitor().addException(String.format("failed execute '%s'", cmd), getClass(), e);
    }
    
    protected void reportResults()
    {
        // Default: no need to analyze aggregated data by default
    }

    protected abstract String buildCliCmd();
    protected abstract boolean handleOutputLine(String line); 
    
}
