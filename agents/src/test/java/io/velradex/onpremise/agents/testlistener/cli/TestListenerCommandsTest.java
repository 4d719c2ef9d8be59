package io.velradex.onpremise.agents.testlistener.cli;

import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.execmode.install.InstallMode;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each command as PreMain.main runs it: the parser the factory picks, then the mode. */
public class TestListenerCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearProperties() {
        System.clearProperty("sl.bootstrapperJarLocation");
        System.clearProperty("sl.appName");
    }

    static String token(String server) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"customerId\":\"c1\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"" + server + "\"}";
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private static void run(String... args) {
        Object arguments = new CommandParserFactory().getCommandParser(args).parse();
        new InstallMode((InstallArguments) arguments).execute();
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
        System.setProperty("sl.bootstrapperJarLocation", agent.getPath());

        run("install", "-folder", tomcat.getPath(), "-appname", "shop");
        assertEquals("without a token nothing is changed", original, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));

        run("install", "-token", token("http://127.0.0.1:1/api"), "-folder", tomcat.getPath(), "-appname", "shop", "-createProperties");
        String installed = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        String agentLine = "CATALINA_OPTS=\"$CATALINA_OPTS -javaagent:" + agent.getPath() + "\"; export CATALINA_OPTS";
        assertTrue(installed, installed.indexOf(agentLine) > 0 && installed.indexOf(agentLine) < installed.indexOf("# OS specific support"));
        assertEquals(original, new String(Files.readAllBytes(new File(script.getPath() + ".slbak").toPath()), StandardCharsets.UTF_8));
        Properties written = new Properties();
        try (FileInputStream in = new FileInputStream(new File(agent.getParentFile(), "velradex.properties"))) {
            written.load(in);
        }
        assertEquals("shop", written.getProperty("sl.appName"));
    }
}
