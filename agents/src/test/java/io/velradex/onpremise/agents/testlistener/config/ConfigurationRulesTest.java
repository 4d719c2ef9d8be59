/*
 * Builds a TestListenerConfiguration through ConfigurationManager, ConfigSysPropertiesReader and
 * ConfigurationValidator from a temp JSON file and sl.* system properties. Every property a test
 * may set is cleared after it, so each test starts from no sl.* settings.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Where the test listener's settings come from (the file, then sl.* system properties, then the
 * lab id and test stage fallbacks) and which of them are required.
 */
public class ConfigurationRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearProperties() {
        for (String name : new String[]{"sl.config.file", "sl.appName", "sl.buildName", "sl.enabled", "sl.labId", "sl.testStage",
                "sl.otel.enabled", "sl.featuresData.enablePerThreadCoverage"}) {
            System.clearProperty(name);
        }
    }

    @Test
    public void systemPropertiesOverrideTheFileAndFallbacksFillTheRest() throws Exception {
        File file = folder.newFile("sl-config.json");
        Files.write(file.toPath(), "{\"appName\": \"from-file\", \"buildName\": \"b1\", \"enabled\": false}".getBytes(StandardCharsets.UTF_8));
        // sl.config.file names the file, and sl.appName set here must win over the file's
        // "from-file".
        System.setProperty("sl.config.file", file.getAbsolutePath());
        System.setProperty("sl.appName", "shop");

        ConfigurationManager manager = new ConfigurationManager();
        TestListenerConfiguration configuration = manager.tryGetLocalConfiguration();

        // the remote configuration (and its server) is read from the file's configuration
        assertSame(configuration, manager.getRemoteConfigurationHandler().getConfigurationData());
        assertEquals("shop", configuration.getAppName());
        assertEquals("b1", configuration.getBuildName());
        // enabled comes from the file's false, since no sl.enabled is set yet.
        assertFalse(configuration.isEnabled());
        // No lab id is set anywhere, so it falls back to the app name "shop". No test stage is set
        // either, so it takes "Unit Tests".
        assertEquals("shop", configuration.getLabId());
        assertEquals("Unit Tests", configuration.getTestStage());

        System.setProperty("sl.enabled", "true");
        System.setProperty("sl.labId", "lab-7");
        System.setProperty("sl.testStage", "Integration");
        // A fresh manager reads everything again, so the properties set just above override the
        // file's enabled false and the lab id and stage fallbacks.
        configuration = new ConfigurationManager().tryGetLocalConfiguration();
        assertTrue(configuration.isEnabled());
        assertEquals("lab-7", configuration.getLabId());
        assertEquals("Integration", configuration.getTestStage());
    }

    @Test
    public void perThreadCoverageIsEnabledByItsPropertyWhenOtelIsEnabledToo() {
        System.setProperty("sl.otel.enabled", "true");
        System.setProperty("sl.featuresData.enablePerThreadCoverage", "true");
        TestListenerConfiguration configuration = new TestListenerConfiguration();

        // Reads the sl.* properties straight into a fresh configuration, with no file and no
        // manager involved.
        ConfigSysPropertiesReader.read(configuration);

        assertTrue(configuration.getOtelConfiguration().getEnabled());
        assertTrue(configuration.getFeaturesData().getEnablePerThreadCoverage());
    }

    @Test
    public void serverAppNameAndCustomerAreRequiredWhileDisablingOnlyWarns() {
        TestListenerConfiguration configuration = new TestListenerConfiguration();
        configuration.setBuildSessionId("bs-1");
        ValidationResult result = ConfigurationValidator.validate(configuration);
        assertFalse(result.isValid());
        // Only a build session id is set, and 3 errors follow, one each for the server, app name
        // and customer id filled in below.
        assertEquals(3, result.getErrors().size());

        configuration.setServer("http://127.0.0.1:8090/api");
        configuration.setAppName("shop");
        configuration.setCustomerId("acme");
        // Turning the agent off is reported as a warning, so the result stays valid.
        configuration.setEnabled(false);
        result = ConfigurationValidator.validate(configuration);
        assertTrue(result.isValid());
        assertFalse(result.getWarnings().isEmpty());
    }
}
