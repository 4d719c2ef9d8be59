package io.velradex.onpremise.agents.infra.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.velradex.onpremise.agents.infra.configuration.properties.SlPropertiesResolver;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.MapPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Base64;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationPrecedenceTest {

    private static final String[] PROPERTIES = {"sl.propertiesFile", "sl.appName", "sl.buildName", "sl.server", "sl.token",
            "sl.customerId", "sl.tokenFile", "sl.labId"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearProperties() {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    @Test
    public void propertiesFile_entriesBecomeSystemProperties_overTheCommandLine() throws Exception {
        File file = folder.newFile("velradex.properties");
        Files.write(file.toPath(), "sl.appName=fromFile\nsl.buildName=b1\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("sl.appName", "fromCommandLine");
        System.setProperty("sl.propertiesFile", file.getAbsolutePath());

        PropertiesFileReader.tryReadPropertiesFile();

        assertEquals("fromFile", System.getProperty("sl.appName"));
        assertEquals("b1", System.getProperty("sl.buildName"));
    }

    @Test
    public void argumentWinsOverItsFile_fileUsedWhenArgumentMissing() throws Exception {
        File tokenFile = folder.newFile("sltoken.txt");
        Files.write(tokenFile.toPath(), "tokenFromFile\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("direct", ArgumentFileReader.resolve("direct", tokenFile.getAbsolutePath()));
        assertEquals("tokenFromFile\n", ArgumentFileReader.resolve("", tokenFile.getAbsolutePath()));
        assertEquals("tokenFromFile", ArgumentFileReader.resolveToken(null, tokenFile.getAbsolutePath()));
        assertNull(ArgumentFileReader.resolve(null, new File(folder.getRoot(), "missing.txt").getAbsolutePath()));
    }

    @Test
    public void validToken_setsTokenAndCustomer_serverOnlyWhenNotSetExplicitly() {
        String token = token("{\"customerId\":\"acme\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:9001\"}");

        SLBaseSettings settings = baseSettings();
        assertTrue(settings.applyTokenDataIfValid(token));
        assertEquals(token, System.getProperty("sl.token"));
        assertEquals("acme", System.getProperty("sl.customerId"));
        assertEquals("http://127.0.0.1:9001", System.getProperty("sl.server"));

        System.setProperty("sl.server", "http://127.0.0.1:9002");
        assertTrue(baseSettings().applyTokenDataIfValid(token));
        assertEquals("http://127.0.0.1:9002", System.getProperty("sl.server"));

        SLBaseSettings invalid = baseSettings();
        assertFalse(invalid.applyTokenDataIfValid("not-a-token"));
        assertNull(invalid.getToken());
    }

    @Test
    public void slPropertiesResolver_anySpelling_laterSourceWins_systemPropertiesKept() {
        Map<String, String> env = new HashMap<>();
        env.put("SL_APPNAME", "fromEnv");
        env.put("SL_BUILD-NAME", "buildFromEnv");
        env.put("SL_TOKEN", "tokenFromEnv");
        env.put("SL_LABID", "labFromEnv");
        env.put("PATH", "/bin");
        System.setProperty("sl.appName", "fromSysProps");
        System.setProperty("sl.tokenFile", "/tmp/token.txt");

        SlPropertiesResolver resolver = new SlPropertiesResolver(
                Collections.<Class<?>>singletonList(SLProperties.class),
                Arrays.<SlPropertiesSource>asList(new MapPropertiesSource("envVars", env), new SystemPropertiesSource()));
        resolver.resolveAndUpdate();

        assertEquals("fromSysProps", resolver.getProperty("sl.appName"));
        assertEquals("buildFromEnv", resolver.getProperty("sl.buildName"));
        assertNull(resolver.getProperty("PATH"));
        // a token file given to the JVM wins over a token in the environment
        assertNull(resolver.getProperty("sl.token"));
        assertEquals("fromSysProps", System.getProperty("sl.appName"));
        assertEquals("labFromEnv", System.getProperty("sl.labId"));
    }

    private static String token(String payloadJson) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    private static SLBaseSettings baseSettings() {
        return new SLBaseSettings() {
            @Override
            public boolean execute() {
                return true;
            }
        };
    }
}
