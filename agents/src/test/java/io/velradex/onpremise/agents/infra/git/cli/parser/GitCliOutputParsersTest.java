package io.velradex.onpremise.agents.infra.git.cli.parser;

import static io.velradex.onpremise.agents.infra.git.TwoCommitsRepository.*;
import static org.junit.Assert.*;

import io.velradex.onpremise.agents.infra.git.TwoCommitsRepository;
import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges.DiffRanges;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.GitCommitData;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitDiffRangesCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitDiffsCliCommand;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitLogCliCommand;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The git cli commands of a collection pass run real git on a two-commit repository and parse its
 * output: diff --name-status, diff -U0 and log --name-status against the first commit.
 */
public class GitCliOutputParsersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TwoCommitsRepository repository;
    private GitWorkConfiguration cfg;
    private GitWorkMonitor monitor;
    private GitRepo gitRepo;
    private GitDiscoveryData discoveryData;

    @Before
    public void setUp() throws Exception {
        repository = new TwoCommitsRepository(tmp.getRoot());
        cfg = new GitWorkConfiguration(new java.io.File(tmp.getRoot(), "src").getAbsolutePath());
        monitor = new GitWorkMonitor();
        gitRepo = new GitRepo(cfg, monitor);
        gitRepo.initGit();
        assertTrue("git executable found", gitRepo.isGitExeFound());
        discoveryData = new GitDiscoveryData(gitRepo.getRepoPath());
        discoveryData.setReferenceId(repository.firstCommit.substring(0, 8));
        new GitDiffsCliCommand(gitRepo, discoveryData, cfg).run();
    }

    @Test
    public void diffNameStatusGivesTheSourceFilesByStatus() {
        assertEquals(3, discoveryData.getFiles().size());
        assertEquals(GitDiffStatus.modified, file("A.java").getStatus());
        assertEquals(GitDiffStatus.added, file("D.java").getStatus());
        FileDiffs renamed = file("C.java");
        assertEquals(GitDiffStatus.renamed, renamed.getStatus());
        assertEquals(JAVA_DIR + "B.java", renamed.getOldPath());
        assertFalse("not a source file", discoveryData.getFiles().containsKey("README.md"));
    }

    @Test
    public void diffRangesGiveTheTouchedLinesOfModifiedFiles() {
        new GitDiffRangesCliCommand(gitRepo, discoveryData, cfg).run();

        assertEquals(Collections.singletonList(new DiffRanges(2, 0, 3, 1)), file("A.java").getTouchedLines());
        assertTrue(file("D.java").getTouchedLines().isEmpty());
    }

    @Test
    public void logGivesTheCommitsTheirAuthorsAndTheCommitsOfEachFile() throws Exception {
        new GitLogCliCommand(gitRepo, discoveryData, cfg).run();

        assertEquals(1, discoveryData.getCommitDetails().size());
        GitCommitData commit = discoveryData.getCommitDetails().get(0);
        assertEquals(repository.secondCommit, commit.getCommit());
        assertEquals(SECOND_TITLE, commit.getTitle());
        long authorSeconds = Long.parseLong(repository.git("log", "-1", "--format=%at").get(0));
        assertEquals(authorSeconds * 1000, commit.getAuthorDate());
        assertEquals(1, discoveryData.getContributors().size());
        assertEquals(AUTHOR, discoveryData.getContributors().get(0).getName());
        assertEquals(AUTHOR_MAIL, discoveryData.getContributors().get(0).getEmail());
        for (String name : Arrays.asList("A.java", "C.java", "D.java")) {
            assertEquals(name, Collections.singletonList(0), file(name).getCommitIndices());
        }
    }

    @Test
    public void linesThatAreNotGitOutputAreSkippedWithAWarning() {
        GitLogCliOutputParser parser = new GitLogCliOutputParser(monitor);
        int warnings = monitor.getWarnings().size();

        assertNull("a file line before any commit line", parser.parseLine("M\t" + JAVA_DIR + "A.java", null));
        assertNull("blank line", parser.parseLine("", null));
        assertNull("no status column", new FileDiffsParser(monitor).parse("garbage"));
        assertEquals(warnings + 2, monitor.getWarnings().size());
    }

    private FileDiffs file(String name) {
        return discoveryData.getFiles().get(JAVA_DIR + name);
    }
}
