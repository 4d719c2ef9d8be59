/*
 * Runs each command the way the agent's entry point does: CommandParserFactory parses the
 * arguments, then the mode ModeFactory builds is executed against a VelraDexServerStub started
 * once for the class. The tests read the server's recorded state over HTTP from /stub/state and
 * check the executions, reports and files the commands left. Because the server and its state
 * outlive each test, report counts are taken relative to what was already there.
 */
package io.velradex.onpremise.agents.testlistener.cli;

import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.testlistener.cli.execmode.ModeFactory;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import io.velradex.stubs.server.VelraDexServerStub;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each command as PreMain.main runs it (the parser the factory picks, then the mode ModeFactory
 * makes), against the stand-in server.
 */
public class TestListenerCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Base URL of the server started in startStandInServer, shared by every test.
     */
    private static String server;

    @BeforeClass
    public static void startStandInServer() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. The socket is closed right away so the
        // server can bind that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        VelraDexServerStub.main(new String[] {String.valueOf(port)});
        server = "http://127.0.0.1:" + port;
        // a refused request (409, 404) is tried again: not seconds apart here
        System.setProperty("sl.httpAttemptInterval", "10");
    }

    @AfterClass
    public static void clearAttemptInterval() {
        System.clearProperty("sl.httpAttemptInterval");
    }

    @After
    public void clearProperties() {
        System.clearProperty("sl.bootstrapperJarLocation");
        System.clearProperty("sl.appName");
    }

    /**
     * Builds a three-part token: a base64url header and payload without padding, then a fixed last
     * part. The payload carries a customer id, a role and the server URL. No test passes a -server
     * option, so the URL given here is the one a command reaches.
     */
    static String token(String server) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"customerId\":\"c1\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"" + server + "\"}";
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private static void run(String... args) {
        Object arguments = new CommandParserFactory().getCommandParser(args).parse();
        new ModeFactory().create(arguments).execute();
    }

    /**
     * Sends one request with a token for the server's /api URL and returns the whole response
     * body. A null body sends no output.
     */
    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token(server + "/api"));
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the entire body,
        // and an empty body gives "".
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static JsonNode state() throws Exception {
        return JsonObjectMapper.getObjectMapper().readTree(call("GET", "/stub/state", null));
    }

    private static JsonNode reports() throws Exception {
        // path() yields a missing node instead of null, so size() is 0 when nothing has been
        // received yet.
        return state().path("received").path("reports");
    }

    /**
     * The server answers with the new build session id as a JSON string; the quotes are stripped
     * to leave the bare id.
     */
    private static String newBuildSession() throws Exception {
        return call("POST", "/api/v2/agents/buildsession", "{\"appName\":\"shop\",\"buildName\":\"7\",\"branchName\":\"main\"}")
                .replace("\"", "").trim();
    }

    @Test
    public void startOpensOneExecutionInTheLabAndEndClosesIt() throws Exception {
        String bsid = newBuildSession();
        String[] lab = {"-token", token(server + "/api"), "-buildsessionid", bsid, "-labid", "lab-start"};
        run(concat(new String[] {"start", "-testStage", "Regression"}, lab));
        // start runs twice with the same lab id. The single execution below shows that the second
        // start does not open another.
        run(concat(new String[] {"start", "-testStage", "Regression"}, lab));
        JsonNode executions = state().path("executions");
        assertEquals(1, executions.size());
        assertEquals("Regression", executions.get(0).path("testStage").asText());
        assertEquals(bsid, executions.get(0).path("buildSessionId").asText());

        run(concat(new String[] {"end"}, lab));
        // end leaves the execution on the server with status "pendingDelete" rather than removing
        // it.
        assertEquals("pendingDelete", state().path("executions").get(0).path("status").asText());
    }

    @Test
    public void uploadReportsSendsEachReportWithItsAgentDataAndExternalReportAddsTheBuild() throws Exception {
        String bsid = newBuildSession();
        File folder = tmp.newFolder("reports");
        Files.write(new File(folder, "TEST-a.xml").toPath(), "<testsuite name=\"a\"/>".getBytes(StandardCharsets.UTF_8));
        File single = tmp.newFile("TEST-b.xml");
        Files.write(single.toPath(), "<testsuite name=\"b\"/>".getBytes(StandardCharsets.UTF_8));
        // The server's report list grows across tests, so the indexes below are offset by the
        // count taken here.
        int before = reports().size();
        run("uploadReports", "-token", token(server + "/api"), "-buildsessionid", bsid,
                "-reportFile", single.getPath(), "-reportFilesFolder", folder.getPath(), "-hasMoreRequests", "false");
        JsonNode reports = reports();
        assertEquals(before + 2, reports.size());
        // The single -reportFile is sent before the folder's file, so the first new report is b.
        // Its body also carries agentData.json with the build session's app name.
        String first = reports.get(before).path("body").asText();
        assertTrue(first, first.contains("agentData.json") && first.contains("\"appName\":\"shop\"") && first.contains("name=\"b\""));
        // Every report but the last is sent with hasMoreRequests true; only the last one takes the
        // false given on the command line.
        assertTrue(first, first.contains("\"hasMoreRequests\":true"));
        assertTrue(reports.get(before + 1).path("body").asText().contains("\"hasMoreRequests\":false"));

        File report = tmp.newFile("report.json");
        Files.write(report.toPath(), "{\"status\":\"passed\",\"appName\":\"other\"}".getBytes(StandardCharsets.UTF_8));
        run("externalReport", "-token", token(server + "/api"), "-buildsessionid", bsid, "-report", report.getPath());
        JsonNode sent = reports().get(before + 2).path("body");
        // The report file says appName "other", yet the sent body has "shop" and build name "7"
        // from the build session, so the session's values overwrite or add to the file's.
        assertEquals("shop", sent.path("appName").asText());
        assertEquals("7", sent.path("buildName").asText());
        assertEquals("passed", sent.path("status").asText());
    }

    private static String[] concat(String[] a, String[] b) {
        // Copies a, then b, into one new array; neither input is changed.
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void installAddsTheAgentToCatalinaWithABackupAndWritesTheProperties() throws Exception {
        File tomcat = tmp.newFolder("tomcat");
        new File(tomcat, "lib").mkdirs();
        new File(tomcat, "lib/catalina.jar").createNewFile();
        new File(tomcat, "bin").mkdirs();
        File script = new File(tomcat, "bin/catalina.sh");
        String original = "#!/bin/sh\n# OS specific support.  $var _must_ be set to either true or false.\ncygwin=false\n";
        Files.write(script.toPath(), original.getBytes(StandardCharsets.UTF_8));
        File agent = new File(tmp.newFolder("agent"), "velradex-test-listener.jar");
        // Points the install at an agent jar path inside the temp folder. The jar is never
        // created, and the properties file is expected beside it.
        System.setProperty("sl.bootstrapperJarLocation", agent.getPath());

        run("install", "-folder", tomcat.getPath(), "-appname", "shop");
        assertEquals("without a token nothing is changed", original, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));

        // This run adds the token and -createProperties. The checks below read only local files.
        run("install", "-token", token("http://127.0.0.1:1/api"), "-folder", tomcat.getPath(), "-appname", "shop", "-createProperties");
        String installed = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        String agentLine = "CATALINA_OPTS=\"$CATALINA_OPTS -javaagent:" + agent.getPath() + "\"; export CATALINA_OPTS";
        // The agent line must come after the first line, since its index is above 0, so after the
        // shebang. It must also come before the "# OS specific support" comment.
        assertTrue(installed, installed.indexOf(agentLine) > 0 && installed.indexOf(agentLine) < installed.indexOf("# OS specific support"));
        // The untouched script is kept beside the changed one under the .slbak suffix.
        assertEquals(original, new String(Files.readAllBytes(new File(script.getPath() + ".slbak").toPath()), StandardCharsets.UTF_8));
        Properties written = new Properties();
        try (FileInputStream in = new FileInputStream(new File(agent.getParentFile(), "velradex.properties"))) {
            written.load(in);
        }
        assertEquals("shop", written.getProperty("sl.appName"));
    }
}
