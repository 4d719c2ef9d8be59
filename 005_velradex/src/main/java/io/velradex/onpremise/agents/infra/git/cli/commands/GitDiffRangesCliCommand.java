package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges;
import io.velradex.onpremise.agents.infra.git.cli.rangesparser.GitDiffRangesParser;
import io.velradex.onpremise.agents.infra.git.cli.rangesparser.InputProvider;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.SneakyThrows;

/*
Delegates most of the work to GitDiffRangesParser
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GitDiffRangesCliCommand extends GitDataDiscoveryCliCommand implements InputProvider {

    /**
     * Built during field initialisation, so getGitWorkMonitor() must already be usable once the
     * superclass constructor has run.
     */
    private GitDiffRangesParser diffRangesParser =  new GitDiffRangesParser(getGitWorkMonitor());
    private BufferedReader reader;
    List<FileDiffRanges> filesDiffRanges;

    public GitDiffRangesCliCommand(GitRepo gitRepo, GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        super(gitRepo, gitDiscoveryData, configuration);
    }

    @Override
    protected String getGitCliArgs() {
        // -U0 drops context lines, so hunk headers show exact changed ranges, and the diff filter
        // leaves out added and deleted files.
        return String.format(GitCliConstants.GIT_DIF_RANGES_CLI_FMT, getReferenceId());
    }


    @Override
    protected void readCliOutput(InputStream inputStream) {
        // The parser pulls lines itself through readLine(), so the base line loop and
        // handleOutputLine are bypassed.
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
        //Parser uses the Reader/InputProvider to know which line to read .
        this.filesDiffRanges = diffRangesParser.parse(this);
        // Runs only when stdout was read, which means no errors were found first.
        updateDiscoveryData();
    }

    protected void updateDiscoveryData() {
        // filesDiffRanges stays null if readCliOutput never ran, so calling this directly would
        // throw.
        for (FileDiffRanges entry: filesDiffRanges) {
            getGitDiscoveryData().addFileDiffRanges(entry);
        }
    }

    @Override
    protected boolean handleOutputLine(String outputLine) {
        // basically, do nothing in here, just return to keep line
        return true;
    }

    @Override
    @SneakyThrows
    /*
        Used by the parser in order to load next diff line from git cli
     */
    public String readLine() {
        // SneakyThrows lets IOException pass through the interface method without a declared
        // checked exception; runCli catches it.
        return reader.readLine();
    }

    @Override
    /*
        Called by the parser only for relevant diff lines.
     */
    public void notifyRelevantLine(String line){
        // Accumulation still depends on the debug flag and skips empty lines.
        accumulateCliOutput(line);
    }

    @Override
    protected void reportResults() {
        if (getConfiguration().isDebugInfoEnabled()) {
            getGitWorkMonitor().addDebug(String.format("GIT-DIFF-2: cli output (%s lines): %s",getCliOutput().size(), toStringCliOuptput()));
        }
    }
}
