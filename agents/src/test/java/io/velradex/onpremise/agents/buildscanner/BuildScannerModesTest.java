/*
 * Starts the server stub once on a free port and makes an agent token whose server claim points at
 * it. Each test runs App.run with one mode's command-line arguments, checks the exit code, then
 * checks what the stub recorded, read as JSON from its state endpoint. Most tests that use the
 * server first run config to create a build session and take its id from the file config writes.
 * Upgrading is turned off for the whole class, and each test works in its own temporary folder.
 */
package io.velradex.onpremise.agents.buildscanner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.onpremise.agents.buildscanner.main.App;
import io.velradex.stubs.server.VelraDexServerStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each mode of the build scanner as a user runs it (App, the jar's main class), against the
 * stand-in server that the test starts.
 */
public class BuildScannerModesTest {

    /**
     * Set once before any test and shared by all of them.
     */
    private static String server;
    private static String token;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startStandIn() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed so the stub
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        VelraDexServerStub.main(new String[]{String.valueOf(port)});
        server = "http://127.0.0.1:" + port;
        // Role agent and an x-sl-server claim of the stub's address plus /api, so every mode sends
        // its calls to the stub.
        token = token("{\"customerId\":\"acme\",\"subject\":\"acme@agents\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"" + server + "/api\"}");
        // Turns upgrading off for every run in this class; it is never cleared.
        System.setProperty("sl.enableUpgrade", "false");
    }

    static String token(String claims) {
        // The header and claims are base64url without padding and are joined by dots with a fixed
        // last part. The claims go in as given, so a test can change the role or the server.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".stand-in";
    }

    private static JsonNode state() throws Exception {
        // Tests search this tree with findPath, which returns the first field of that name at any
        // depth, such as buildSessions or buildEnds.
        try (InputStream in = new URL(server + "/stub/state").openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** A folder (outside any git repository) holding a compiled class of the scanner: App. */
    private File classesFolder() throws Exception {
        // The class file is read as a resource of App's class loader and copied under its package
        // path. The returned folder is the classes root, so the scanner sees the package
        // structure.
        String path = App.class.getName().replace('.', '/') + ".class";
        File target = new File(tmp.getRoot(), "classes/" + path);
        target.getParentFile().mkdirs();
        try (InputStream in = App.class.getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, target.toPath());
        }
        return new File(tmp.getRoot(), "classes");
    }

    private String config(String app) throws Exception {
        File bsidFile = new File(tmp.getRoot(), app + "-bsid.txt");
        // The error-code flag turns any failure into exit code 1, so 0 shows that config
        // succeeded. The id comes back through the file named by -buildsessionidfile, trimmed of
        // surrounding whitespace.
        assertEquals(0, App.run(new String[]{"-config", "-token", token, "-appname", app, "-branchname", "main",
                "-buildname", "b1", "-buildsessionidfile", bsidFile.getPath(), "-enableNoneZeroErrorCode"}));
        return new String(Files.readAllBytes(bsidFile.toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void configCreatesABuildSessionAndWritesItsId() throws Exception {
        String buildSessionId = config("shop");
        // The stub keys buildSessions by id, so the app name passed to config must be found under
        // the id the file held.
        assertEquals("shop", state().findPath("buildSessions").get(buildSessionId).get("appName").asText());
    }

    @Test
    public void prConfigCreatesAPullRequestBuildSession() throws Exception {
        File bsidFile = tmp.newFile();
        // A pull request build takes the repo URL, pull request number, latest commit and target
        // branch. Without the error-code flag, 0 alone proves little, so the recorded session type
        // must be PULLREQUEST.
        assertEquals(0, App.run(new String[]{"-prConfig", "-token", token, "-appname", "shop-pr", "-repoUrl", "http://git/shop",
                "-pullRequestNumber", "7", "-latestCommit", "abc", "-targetBranch", "main", "-buildsessionidfile", bsidFile.getPath()}));
        String buildSessionId = new String(Files.readAllBytes(bsidFile.toPath()), StandardCharsets.UTF_8).trim();
        assertEquals("PULLREQUEST", state().findPath("buildSessions").get(buildSessionId).get("buildSessionType").asText());
    }

    @Test
    public void buildendReportsTheEndOfTheBuild() throws Exception {
        String buildSessionId = config("shop-end");
        // Ends the build that config made as successful; the recorded build ends must then mention
        // shop-end.
        assertEquals(0, App.run(new String[]{"-buildend", "-ok", "-token", token, "-buildsessionid", buildSessionId}));
        assertTrue(state().findPath("buildEnds").toString().contains("shop-end"));
    }

    @Test
    public void componentUpdateSendsTheComponents() throws Exception {
        String buildSessionId = config("shop-integ");
        // The ids are passed as one comma-separated value. Finding the second one, bs-b, in the
        // recorded components shows that more than the first entry reached the stub.
        assertEquals(0, App.run(new String[]{"-componentUpdate", "-token", token, "-buildsessionid", buildSessionId,
                "-componentids", "bs-a,bs-b"}));
        assertTrue(state().findPath("components").toString().contains("bs-b"));
    }

    @Test
    public void scanSendsTheBuildMapOfTheClasses() throws Exception {
        String buildSessionId = config("shop-scan");
        assertEquals(0, App.run(new String[]{"-scan", "-token", token, "-buildsessionid", buildSessionId, "-workspacepath",
                classesFolder().getPath(), "-r", "-enableNoneZeroErrorCode"}));
        assertTrue(state().findPath("buildMaps").toString().contains("io.velradex.onpremise.agents.buildscanner.main.App.getAppVersion"));
    }

    @Test
    public void partialScanSendsTheBuildMapInParts() throws Exception {
        String buildSessionId = config("shop-parts");
        // Asks for the build map in parts; the property is cleared in finally so later tests in
        // the same JVM scan as usual.
        System.setProperty("sl.partialBuildMapping", "true");
        try {
            assertEquals(0, App.run(new String[]{"-scan", "-token", token, "-buildsessionid", buildSessionId, "-workspacepath",
                    classesFolder().getPath(), "-r", "-enableNoneZeroErrorCode"}));
        } finally {
            System.clearProperty("sl.partialBuildMapping");
        }
        // With this one-class folder, the build end must report a partsCount of 1.
        assertTrue(state().findPath("buildEnds").toString().contains("\"partsCount\":1"));
    }

    @Test
    public void aFailedModeExitsWithOneOnlyWhenAsked() {
        // An admin token is not an agent token, so config fails. Without the error-code flag the
        // run still exits 0; with the flag the same failure exits 1.
        String notAnAgent = token("{\"customerId\":\"acme\",\"x-sl-role\":\"admin\",\"x-sl-server\":\"" + server + "/api\"}");
        String[] args = {"-config", "-token", notAnAgent, "-appname", "shop", "-branchname", "main", "-buildname", "b1"};
        assertEquals(0, App.run(args));
        String[] withFlag = {"-config", "-token", notAnAgent, "-appname", "shop", "-branchname", "main", "-buildname", "b1", "-enableNoneZeroErrorCode"};
        assertEquals(1, App.run(withFlag));
        // a parse mistake (no -appname) too
        assertEquals(0, App.run(new String[]{"-config", "-token", token}));
        // Here too only the flag decides the exit code: 0 without it, 1 with it.
        assertEquals(1, App.run(new String[]{"-config", "-token", token, "-enableNoneZeroErrorCode"}));
    }

    @Test
    public void pomIntegrationAddsThePluginAndRestoreTakesItBack() throws Exception {
        // Lays out ws with a root pom and a module pom in core, both holding the same minimal text
        // so restore can be compared exactly.
        File module = tmp.newFolder("ws", "core");
        File rootPom = new File(module.getParentFile(), "pom.xml");
        File modulePom = new File(module, "pom.xml");
        String original = "<project>\n    <modelVersion>4.0.0</modelVersion>\n    <artifactId>shop</artifactId>\n</project>\n";
        Files.write(rootPom.toPath(), original.getBytes(StandardCharsets.UTF_8));
        Files.write(modulePom.toPath(), original.getBytes(StandardCharsets.UTF_8));
        File configFile = tmp.newFile("pom-config.json");
        Files.write(configFile.toPath(), "{\"appName\":\"shop\",\"branch\":\"main\"}".getBytes(StandardCharsets.UTF_8));
        String ws = module.getParent();

        String[] pom = {"-pom", "-workspacepath", ws, "-configfile", configFile.getPath(), "-pluginversion", "1.2.3"};
        // The pom mode writes the plugin and the config file's appName into the module pom, and
        // leaves a pom.xml.slback backup beside the root pom.
        assertEquals(0, App.run(pom));
        String edited = new String(Files.readAllBytes(modulePom.toPath()), StandardCharsets.UTF_8);
        assertTrue(edited, edited.contains("<artifactId>velradex-maven-plugin</artifactId>"));
        assertTrue(edited, edited.contains("<appName>shop</appName>"));
        assertTrue(new File(ws, "pom.xml.slback").isFile());
        assertEquals(0, App.run(pom));
        String twice = new String(Files.readAllBytes(modulePom.toPath()), StandardCharsets.UTF_8);
        // The second run must leave a single plugin entry: its last position after the second run
        // equals its first position after the first run.
        assertEquals(edited.indexOf("velradex-maven-plugin"), twice.lastIndexOf("velradex-maven-plugin"));

        // restorePom must bring back both poms exactly and remove the module's backup.
        assertEquals(0, App.run(new String[]{"-restorePom", "-workspacepath", ws}));
        assertEquals(original, new String(Files.readAllBytes(rootPom.toPath()), StandardCharsets.UTF_8));
        assertEquals(original, new String(Files.readAllBytes(modulePom.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(module, "pom.xml.slback").exists());
    }

    @Test
    public void gradleIntegrationEditsTheBuildScriptAndRestoreTakesItBack() throws Exception {
        File ws = tmp.newFolder("gradle-ws");
        File script = new File(ws, "build.gradle");
        String original = "apply plugin: 'java'\n";
        Files.write(script.toPath(), original.getBytes(StandardCharsets.UTF_8));
        File configFile = tmp.newFile("gradle-config.json");
        System.setProperty("velradex.test.token", token);   // a token expression that calls a method, compiled by Groovy
        Files.write(configFile.toPath(), "{\"token\":\"${System.getProperty('velradex.test.token')}\",\"appName\":\"shop\"}".getBytes(StandardCharsets.UTF_8));

        assertEquals(0, App.run(new String[]{"-gradle", "-workspacepath", ws.getPath(), "-configfile", configFile.getPath(),
                "-pluginversion", "1.2.3", "-enableNoneZeroErrorCode"}));
        String edited = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        // The dependency carries the given -pluginversion, and appName is written as a quoted
        // assignment.
        assertTrue(edited, edited.contains("velradex-gradle-plugin:1.2.3"));
        assertTrue(edited, edited.contains("appName=\"shop\""));

        // restoreGradle must bring build.gradle back to its exact original text.
        assertEquals(0, App.run(new String[]{"-restoreGradle", "-workspacepath", ws.getPath(), "-enableNoneZeroErrorCode"}));
        assertEquals(original, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void helpAndModulesPrintWithoutAServer() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out goes to a buffer to catch the help text and is restored in finally, so a
        // failing run leaves later output unchanged.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(0, App.run(new String[]{"-help"}));
        } finally {
            System.setOut(out);
        }
        assertTrue("every mode's options", printed.toString().contains("-componentids") && printed.toString().contains("-restoreGradle"));
        // The modules mode runs on the classes folder; with the error-code flag, exit 0 shows it
        // completed.
        assertEquals(0, App.run(new String[]{"-modules", "-workspacepath", classesFolder().getPath(), "-r", "-enableNoneZeroErrorCode"}));
    }
}
