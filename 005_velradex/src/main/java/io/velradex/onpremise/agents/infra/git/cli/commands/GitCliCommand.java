/*
 * Runs a git executable as a child process in the repository directory and passes its output
 * through hooks that subclasses fill in. runCli builds the command line from the repo's git path
 * plus the subclass arguments, logs it, and starts the process. It then reads stdout line by line
 * through handleOutputLine, gathers any error text into one monitor error, and finally calls
 * reportResults. Accepted lines are kept in cliOutput when doAccumulateCliOutput allows. Any
 * throwable along the way goes to handleRunCliException, and runCli then returns false.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Base class for all git cli commands .
 * <p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class GitCliCommand <T> extends GitCommand<T>{
    /**
     * The first placeholder takes the command and the second takes the working directory.
     */
    private static String CLI_INFO_FMT = "executing cmd:'%s' from cwd:'%s'";

    private static char TAB_CHAR = '\t';
    private static char SPACE_CHAR = ' ';

    /**
     * Lines kept for logging. runCli does not clear this list, so a second run on the same
     * instance appends to it.
     */
    private List<String> cliOutput = new ArrayList<>();

    public GitCliCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    protected boolean runCli(){
        String cmd = buildCliCmd();
        // add info level message
        getGitWorkMonitor().addInfo(String.format(CLI_INFO_FMT, cmd, getGitRepo().getRepoPath()), true);
        Process process;
        List<String> commandArgs = new ArrayList<>();
        // On Windows the arguments are prefixed with cmd.exe /C so that the command interpreter
        // runs them.
        if (OsDetector.isWindows()){
            commandArgs.add("cmd.exe");
            commandArgs.add("/C");
        };
        // The command is split on single spaces; for example, "git --version" becomes the two
        // arguments "git" and "--version".
        List<String> args  = Arrays.asList(cmd.split(" "));
        commandArgs.addAll(args);
        try {
            ProcessBuilder pb = new ProcessBuilder(commandArgs);
            // Git acts on the repository in whatever directory it is started from, so the working
            // directory is set to the repo path.
            pb.directory(new File(getGitRepo().getRepoPath()));
            process = pb.start();
            // Stdout is always read to its end first, then any error text is collected.
            readCliOutput(process.getInputStream());
            // The result of this call is not checked here, so a true return from runCli means the
            // process ran and was read, not that git reported no errors.
            handleErrorsOutput(process);
            reportResults();
            return true;
        } catch (Throwable e) {
            handleRunCliException(cmd, e);
            return false;
        }
    }

    protected void readCliOutput(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // The loop ends only when readGitOutputLine reports end of stream.
        while (readGitOutputLine(reader)) {}
    }


    protected boolean readGitOutputLine(BufferedReader reader) {
        try {
            String line = reader.readLine(); // will block and wait if no input is available on the stream
            if (line == null) {
                return false;
            }
            // Only lines the subclass accepts are candidates for cliOutput.
            if (handleOutputLine(line)){
                // we use this output mainly for logging
                accumulateCliOutput(line);
            }
        } catch (Throwable e) {
            // A failed read is reported and true is still returned, so reading continues with the
            // next line.
            getGitWorkMonitor().addException("failed to read a line from git cli output, line was skipped", getClass(), e);
        }

        return true;
    }

    protected void accumulateCliOutput(String line){
        // Empty lines are dropped and tabs are turned into spaces; for example, "M\tpom.xml" is
        // stored as "M pom.xml".
        if(!line.isEmpty() && doAccumulateCliOutput()) {
            cliOutput.add(line.replace(TAB_CHAR, SPACE_CHAR));
        }
    }

    /*
    this method
    -   builds the errors data in case there are errors
    -   returns if there were errors
     */
    protected boolean handleErrorsOutput(Process process) throws Exception{
        // Stderr is examined only when available() already reports pending bytes at this point;
        // otherwise nothing is gathered and false is returned.
        if(process.getErrorStream().available() > 0){
            StringBuilder errors = new StringBuilder();
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while (readGitOutputErrorLine(errorReader, errors)) {}
            // Each read line adds at least a newline, so a non-empty builder means at least one
            // line arrived; the error is CLI_ERROR_MSG followed by those lines.
            if(!errors.toString().isEmpty()){
                getGitWorkMonitor().addError(GitCliConstants.CLI_ERROR_MSG + errors.toString());
                return true;
            }
        }
        return false;
    }

    protected  boolean readGitOutputErrorLine(BufferedReader reader, StringBuilder errors) {
        try {
            String line = reader.readLine(); // will block and wait if no input is available on the stream
            if (line == null) {
                return false;
            }
            errors.append(line).append("\n");
        } catch (Throwable e) {
            getGitWorkMonitor().addException("failed to read a line from git cli error output", getClass(), e);
        }

        return true;
    }

    protected void handleRunCliException(String cmd, Throwable e){
        getGitWorkMonitor().addException(String.format("failed execute '%s'", cmd), getClass(), e);

    }


    /**
     * Hook called after stdout and stderr have been handled.
     */
    protected void reportResults() {
        // default implementation empty
    }

    protected String buildCliCmd(){
        // For example, exec path "git" and args "--version" give "git --version".
        return getGitRepo().getGitExecPath()  + " " + getGitCliArgs();
    }

    protected abstract String getGitCliArgs();
    /**
     * Returns true when the line should be kept for cliOutput.
     */
    protected abstract boolean handleOutputLine(String outputLine);
    protected abstract boolean doAccumulateCliOutput();


}
