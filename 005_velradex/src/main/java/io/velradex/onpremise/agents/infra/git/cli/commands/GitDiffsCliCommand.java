/*
 * Runs git diff with name-status between the merge base of the discovery reference and HEAD, and
 * records each changed file in the discovery data. Each stdout line goes to FileDiffsParser, and a
 * non-empty result is stored under its file path. Only those parsed lines are kept for the debug
 * dump, which reportResults writes when debug info is enabled.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData;
import io.velradex.onpremise.agents.infra.git.cli.parser.FileDiffsParser;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GitDiffsCliCommand extends GitDataDiscoveryCliCommand {

    private static Logger LOG = LogFactory.getLogger(GitDiffsCliCommand.class);

    /**
     * The parser reports its problems to this command's work monitor.
     */
    private FileDiffsParser fileDiffsParser = new FileDiffsParser(getGitWorkMonitor());

    public GitDiffsCliCommand(GitRepo gitRepo, GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
        super(gitRepo, gitDiscoveryData, configuration);
    }

    @Override
    protected String getGitCliArgs() {
        // For example, reference "abc" gives "diff abc...HEAD --no-merges -M50 --name-status".
        return String.format(GitCliConstants.GIT_DIF_CLI_FMT, getReferenceId());
    }

    /*   git diff --no-merges  -M50  --name-status
     getReferenceId: refs/remotes/origin/sl-temp-10b45504-e155-4ec5-97c0-c542e3708bf2...HEAD

        [
            M       edufront/pom.xml
            M       edufront/src/main/java/org/springframework/samples/jpetstore/common/controller/ControllerConstants.java
            D       edufront/src/main/java/org/springframework/samples/jpetstore/common/domain/DatePropertyTest.java
        ]
     */

    @Override
    protected boolean handleOutputLine(String outputLine) {
        LOG.trace("Parsing output line '{}'", outputLine);
        CommitLineParseData.FileDiffsParseData fileDiffsData = fileDiffsParser.parse(outputLine);
        // A null or empty parse result means the line is not a file entry; false keeps it out of
        // cliOutput.
        if ((fileDiffsData != null) && (!fileDiffsData.isEmpty())){
            getGitDiscoveryData().putFile(fileDiffsData.getFilePath(), fileDiffsData.getFileDiffs());
            return true;
        }
        return false;
    }

    @Override
    protected void reportResults() {
        if (getConfiguration().isDebugInfoEnabled()) {
            // The count covers only lines that were parsed into file entries, because accumulation
            // follows the same debug flag.
            getGitWorkMonitor().addDebug(String.format("GIT-DIFF-1: cli output (%s lines): %s",getCliOutput().size(), toStringCliOuptput()));
        }
    }

}
