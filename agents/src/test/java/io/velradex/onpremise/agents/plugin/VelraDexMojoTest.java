/*
 * Runs the Maven plugin's goals on projects and sessions built in memory. A helper gives each mojo
 * a project under /w/<artifactId>, a fresh session, and the same app name, includes and java path.
 * The tests cover the build scanner's command line, a test listener goal whose initialization
 * cannot succeed, and turning a session result into a BuildEndInfo. They also run the PR build
 * session step against a recording proxy and read a Surefire configuration. BuildLifeCycle keeps
 * state from one goal to the next, so it is reset after every test.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.plugin.surefire.PluginCfgValidator;
import io.velradex.onpremise.agents.plugin.surefire.PluginsHandler;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.clibuilders.BldScanrArgsBuilder;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procs.InitBuildSessionIdProc;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.DefaultMavenExecutionResult;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Maven plugin's goals as Maven runs them: the build scanner's command line, the module
 * skipped when the plugin could not initialize, and the build end the session's result gives.
 */
public class VelraDexMojoTest {

    @After
    public void reset() {
        // Without this reset, a module skipped in one test would stay skipped in the tests that
        // follow.
        BuildLifeCycle.resetForTests();
    }

    /**
     * The paths are fixed strings under /w and are never checked on disk; the artifact id also
     * serves as the project name.
     */
    private static MavenProject project(String artifactId) {
        Model model = new Model();
        model.setGroupId("com.example");
        model.setArtifactId(artifactId);
        model.setVersion("1.0");
        model.setName(artifactId);
        Build build = new Build();
        build.setSourceDirectory("/w/" + artifactId + "/src/main/java");
        build.setOutputDirectory("/w/" + artifactId + "/target/classes");
        model.setBuild(build);
        MavenProject project = new MavenProject(model);
        project.setFile(new File("/w/" + artifactId + "/pom.xml"));
        return project;
    }

    /**
     * Every session's top project is one named 'root', whatever module the mojo itself holds.
     */
    @SuppressWarnings("deprecation")
    private static MavenSession session(DefaultMavenExecutionRequest request, DefaultMavenExecutionResult result) {
        return new MavenSession(null, request, result, project("root"));
    }

    /**
     * The generic return hands each caller its own mojo type back without a cast.
     */
    private static <T extends VelraDexMojo> T mojo(T mojo, String artifactId) {
        mojo.setProject(project(artifactId));
        mojo.setSession(session(new DefaultMavenExecutionRequest(), new DefaultMavenExecutionResult()));
        mojo.setAppName("app");
        mojo.setPackagesincluded("com.example.*");
        mojo.setJavaPath("/usr/bin/java");
        return mojo;
    }

    @Test
    public void buildScannerCommandLineRunsTheScanWithTheSessionOfTheBuild() {
        BuildScannerMojo mojo = mojo(new BuildScannerMojo(), "scanned-module");
        PluginExecData execData = new PluginExecData();
        execData.setToken("the-token");
        execData.setBuildSessionId("bs-1");
        execData.setBldScanrLocation("/agents/velradex-build-scanner.jar");
        // The descriptor is keyed by the mojo's module key; the '-moduleName' checked below is
        // expected to be the artifact id, 'scanned-module'.
        execData.initProjectDescriptor(mojo.getModuleKey(), mojo);

        List<String> args = new BldScanrArgsBuilder(mojo, execData).execute().asArgsArray();

        // Apart from the java executable, which must come first, each argument is found by its
        // place right after its flag, not by a fixed index.
        assertTrue(args.toString(), args.get(0).contains("java"));
        assertEquals("/agents/velradex-build-scanner.jar", args.get(args.indexOf("-jar") + 1));
        // '-scan' has to come after the jar path.
        assertTrue(args.indexOf("-scan") > args.indexOf("-jar"));
        assertEquals("the-token", args.get(args.indexOf("-token") + 1));
        assertEquals("bs-1", args.get(args.indexOf("-buildsessionid") + 1));
        assertEquals("scanned-module", args.get(args.indexOf("-moduleName") + 1));
    }

    @Test
    public void aFailedInitializationSkipsTheModuleAndDisablesTheTestListenerLine() {
        TestListenerMojo mojo = mojo(new TestListenerMojo(), "skipped-module");
        // A value that is not a token, together with a server on port 1, makes initialization
        // fail.
        mojo.setToken("not-a-token");
        mojo.setServer("http://127.0.0.1:1");

        PluginExecResult result = new PluginEngineHandler().executeTstLisnrGoal(mojo);

        assertFalse(result.isOk());
        // The module's argLine property receives the disabled marker.
        assertEquals(PluginsHandler.VELRADEX_DISABLED, mojo.getProjectProperty(PluginsHandler.VELRADEX_ARG_LINE));
        // later goals of the build run no more initialization: the module stays skipped
        PluginExecResult scan = new PluginEngineHandler().executeBldScanrGoal(mojo(new BuildScannerMojo(), "next-module"));
        // A new mojo for another module also fails, so the failed initialization is kept beyond
        // the mojo, which is why reset() runs after each test.
        assertFalse(scan.isOk());
    }

    @Test
    public void buildEndIsAFailureWithTheFirstErrorWhenTheSessionFailed() {
        DefaultMavenExecutionRequest request = new DefaultMavenExecutionRequest();
        // The start time is set five seconds back, so the computed duration is at least 5000 ms.
        request.setStartTime(new Date(System.currentTimeMillis() - 5000));
        DefaultMavenExecutionResult result = new DefaultMavenExecutionResult();
        MavenSession session = session(request, result);
        // While the result holds no exception, the build counts as a success.
        BuildEndInfo ok = MavenEventsListener.toBuildEndInfo(session);
        assertTrue(ok.isSuccess());
        assertTrue(ok.getBuildDurationMSec() >= 5000);

        // Once the result holds an exception, the build fails and the exception's message becomes
        // the failure reason.
        result.addException(new IllegalStateException("compilation failed"));
        BuildEndInfo failed = MavenEventsListener.toBuildEndInfo(session);
        assertFalse(failed.isSuccess());
        assertEquals("compilation failed", failed.getFailureReason());
    }

    @Test
    public void aPullRequestBuildSessionIsNotCreatedWithoutThePullRequestNumber() {
        TestListenerMojo mojo = mojo(new TestListenerMojo(), "pr-module");
        // A PR session is requested with a repository, commit and target branch but without a pull
        // request number.
        mojo.setCreatePRBuildSessionId(true);
        mojo.setRepositoryUrl("https://git.example/shop");
        mojo.setLatestCommit("abc123");
        mojo.setTargetBranch("main");
        List<Object> sent = new ArrayList<>();
        // One proxy serves as both service proxies, records the first argument of any call and
        // returns null, so the list stays empty only if no call is made.
        Object server = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BuildSessionServiceProxy.class, LabIdsServiceProxy.class},
            (proxy, method, args) -> {
                sent.add(args[0]);
                return null;
            });
        InitBuildSessionIdProc proc = new InitBuildSessionIdProc(mojo);
        proc.setBuildSessionIdProxy((BuildSessionServiceProxy) server);
        proc.setLabIdsProxy((LabIdsServiceProxy) server);

        // The missing pull request number has to stop the step before it calls either proxy.
        proc.execute();

        assertFalse(proc.getResult().isOk());
        assertTrue(proc.getResult().getErrorMsgs().toString(), proc.getResult().getErrorMsgs().contains("'createPRBuildSessionId' was set, but 'pullRequestNumber' was not provided."));
        assertTrue("nothing is sent to the server", sent.isEmpty());
    }

    @Test
    public void aSurefireForkCountPerCpuCoreIsReadWithTheRestOfItsSettings() {
        Plugin surefire = new Plugin();
        surefire.setArtifactId("maven-surefire-plugin");
        surefire.setVersion("3.2.5");
        Xpp3Dom configuration = new Xpp3Dom("configuration");
        // '1C' means one fork per CPU core, so on an 8-core machine the fork count read back is 8.
        for (String[] setting : new String[][] {{"forkCount", "1C"}, {"threadCount", "2"}}) {
            Xpp3Dom child = new Xpp3Dom(setting[0]);
            child.setValue(setting[1]);
            configuration.addChild(child);
        }
        surefire.setConfiguration(configuration);
        PluginCfgValidator validator = PluginCfgValidator.createSurefireCfgValidator();

        validator.fillAndValidateConfiguration(surefire, null);

        // Neither setting may raise a warning.
        assertTrue(validator.getValidationResult().getWarnings().toString(), validator.getValidationResult().getWarnings().isEmpty());
        assertEquals(Integer.valueOf(Runtime.getRuntime().availableProcessors()), validator.getConfiguration().getForkCount());
        assertEquals(Integer.valueOf(2), validator.getConfiguration().getThreadCount());
    }
}
