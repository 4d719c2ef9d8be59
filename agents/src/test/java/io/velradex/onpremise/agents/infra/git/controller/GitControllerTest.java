package io.velradex.onpremise.agents.infra.git.controller;

import static io.velradex.onpremise.agents.infra.git.TwoCommitsRepository.JAVA_DIR;
import static org.junit.Assert.*;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.git.TwoCommitsRepository;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffsMap;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.ModuleFiles;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.RefCommitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetRefCommitResponse;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The git work of the build scanner's -scan: GitController collects the commits and changed files
 * of the workspace against the ref-commit the server gives, and sends them.
 */
public class GitControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> cockpitMessages = new ArrayList<>();
    private final List<GitData> sentGitData = new ArrayList<>();

    @Test
    public void collectsAndSendsTheCommitsSinceTheRefCommit() throws Exception {
        TwoCommitsRepository repository = new TwoCommitsRepository(tmp.getRoot());
        GitController controller = createController(repository, new RefCommitData(repository.firstCommit, false));

        assertTrue(controller.collectGitData(new BuildSessionData("app", "build-1", "main", "bsid-1", null)));

        assertEquals(1, sentGitData.size());
        GitData gitData = sentGitData.get(0);
        assertEquals(repository.secondCommit, gitData.getHeadCommit());
        assertEquals(repository.firstCommit, gitData.getBuildDiff().getRefCommit());
        assertEquals(1, gitData.getCommitDetails().size());
        assertEquals(TwoCommitsRepository.SECOND_TITLE, gitData.getCommitDetails().get(0).getTitle());
        ModuleFiles module = gitData.getBuildDiff().getModules().get(0);
        FileDiffsMap files = module.getFiles();
        assertEquals(3, files.size());
        assertEquals(Collections.singletonList(0), files.get(JAVA_DIR + "C.java").getCommitIndices());
        assertFalse("reported to the cockpit", cockpitMessages.isEmpty());

        assertEquals("scanned file matched to its git path", JAVA_DIR + "A.java",
                controller.collectFilesLookup().getMatchingFile("a/A.java"));
    }

    @Test
    public void sendsOnlyTheHeadCommitWhenTheServerHasNoRefCommit() throws Exception {
        TwoCommitsRepository repository = new TwoCommitsRepository(tmp.getRoot());
        GitController controller = createController(repository, new RefCommitData(null, false));

        assertTrue(controller.collectGitData(new BuildSessionData("app", "build-1", "main", "bsid-1", null)));

        GitData gitData = sentGitData.get(0);
        assertEquals(repository.secondCommit, gitData.getHeadCommit());
        assertEquals(repository.secondCommit, gitData.getBuildDiff().getRefCommit());
        assertTrue(gitData.getCommitDetails().isEmpty());
        assertFalse(gitData.getBuildDiff().isDiffDone());
    }

    private GitController createController(TwoCommitsRepository repository, final RefCommitData refCommit) {
        GitWorkConfiguration cfg = new GitWorkConfiguration(new File(repository.root, "src/main/java").getAbsolutePath());
        cfg.setBuildSessionId("bsid-1");
        GitController controller = GitController.createInstance(cfg, new AgentEventsController() {
            @Override
            public void sendSuperUserMessage(NotifMsgLevel msgLevel, String msg) {
                cockpitMessages.add(msg);
            }

            @Override
            public AgentStartInfo.ToolInfo getToolInfo() {
                return null;
            }

            @Override
            public Map<String, String> getConfigProperties() {
                return Collections.emptyMap();
            }
        });
        controller.setGitServiceProxy(new GitServiceProxy() {
            @Override
            public SLHttpResult<GetRefCommitResponse> getRefCommit(String buildSessionId) {
                SLHttpResult<GetRefCommitResponse> result = new SLHttpResult<>();
                result.setStatusCode(200);
                result.setResponseObject(new GetRefCommitResponse(refCommit));
                return result;
            }

            @Override
            public boolean sendGitData(String buildSessionId, GitData gitData) {
                sentGitData.add(gitData);
                return true;
            }

            @Override
            public boolean getGitDataSubmitted(String refCommit) {
                return false;
            }
        });
        return controller;
    }
}
