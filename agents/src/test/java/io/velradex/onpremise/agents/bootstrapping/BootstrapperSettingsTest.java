/*
 * Each test changes real system properties, and restoreProperties puts back the copy taken when
 * JUnit created the test instance. Tokens are made in the test with chosen role and server claims,
 * and files are written to a temporary folder. So SLSettings, TestListenerCoreUpgrader and
 * BuildSessionIdResolver run without outside setup.
 */
package io.velradex.onpremise.agents.bootstrapping;

import io.velradex.onpremise.agents.bootstrapping.settings.BuildSessionIdResolver;
import io.velradex.onpremise.agents.bootstrapping.settings.SLSettings;
import io.velradex.onpremise.agents.commons.defaultfiles.WebAppSettings;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfigurationMapper;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bootstrapper's settings as premain reads them before it picks the core: the agent
 * arguments over the configuration file, the token check and the build session's sources.
 */
public class BootstrapperSettingsTest {
    /**
     * Goes into tokens as the x-sl-server claim and is expected back as sl.server.
     */
    private static final String SERVER = "http://127.0.0.1:1/api";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void restoreProperties() {
        System.setProperties(saved);
    }

    /**
     * Builds three dot-separated base64url parts without padding: a header; the claims, holding
     * customerId, x-sl-role and, only for a non-null server, x-sl-server; and a fixed last part. A
     * null server therefore gives a token with no server claim.
     */
    private static String token(String role, String server) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"customerId\":\"acme\",\"x-sl-role\":\"" + role + "\"" + (server == null ? "" : ",\"x-sl-server\":\"" + server + "\"") + "}";
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void agentArgumentsWinOverTheConfigurationFile() throws Exception {
        File config = file("velradex-configuration.json", "{\"token\":\"" + token("agent", SERVER)
                + "\",\"buildSessionId\":\"bs-file\",\"labId\":\"lab-file\"}");
        System.setProperty("sl.config.file", config.getPath());

        // The argument's bs-args beats the file's bs-file. The file's labId, and the customer id
        // and server read from the token, still end up as system properties.
        assertTrue(new SLSettings("sl.buildSessionId=bs-args").execute());
        assertEquals("bs-args", System.getProperty("sl.buildSessionId"));
        assertEquals("lab-file", System.getProperty("sl.labId"));
        assertEquals("acme", System.getProperty("sl.customerId"));
        assertEquals(SERVER, System.getProperty("sl.server"));
    }

    @Test
    public void refusesAnInvalidToken() {
        System.setProperty("sl.buildSessionId", "bs1");
        // Each one must be refused: a string that is not a token, a token with role admin, and an
        // agent token with no server claim. None of them may set sl.server.
        for (String token : new String[]{"not-a-token", token("admin", SERVER), token("agent", null)}) {
            assertFalse(token, new SLSettings("sl.token=" + token).execute());
        }
        assertNull(System.getProperty("sl.server"));
    }

    @Test(expected = EmbeddedAgentNotFoundException.class)
    public void aMissingEmbeddedCoreIsNotSwallowed() {
        // With upgrading off, resolveRecommendedJar must let EmbeddedAgentNotFoundException reach
        // the caller when no embedded core is found.
        System.setProperty("sl.enableUpgrade", "false");
        new TestListenerCoreUpgrader(UpgradeConfigurationMapper.createConfiguration(), "1.0.0").resolveRecommendedJar();
    }

    @Test
    public void buildSessionFromPropertyThenFileThenLab() throws Exception {
        List<String> askedLabs = new ArrayList<>();
        BuildSessionIdResolver resolver = new BuildSessionIdResolver(new WebAppSettings(), token("agent", SERVER), SERVER);
        resolver.setLabIdsProxy(labId -> {
            askedLabs.add(labId);
            BuildSessionData data = new BuildSessionData();
            data.setBuildSessionId("bs-lab");
            return data;
        });

        // With no id, no file and no lab id set, there is nothing to resolve from, and it returns
        // false.
        assertFalse(resolver.resolve());

        System.setProperty("sl.labId", "lab1");
        // With only a lab id set, the proxy is asked, and its "bs-lab" is written to
        // sl.buildSessionId.
        assertTrue(resolver.resolve());
        assertEquals("bs-lab", System.getProperty("sl.buildSessionId"));

        System.clearProperty("sl.buildSessionId");
        System.setProperty("sl.buildSessionIdFile", file("buildSessionId", "bs-file").getPath());
        askedLabs.clear();
        assertTrue(resolver.resolve());
        // A build session id file wins over the lab id that is still set, so the proxy is not
        // asked.
        assertTrue(askedLabs.isEmpty());

        System.setProperty("sl.buildSessionId", "bs-prop");
        assertTrue(resolver.resolve());
        // A set sl.buildSessionId wins over the file, and the file property is cleared.
        assertNull(System.getProperty("sl.buildSessionIdFile"));
        assertTrue(askedLabs.isEmpty());
    }
}
