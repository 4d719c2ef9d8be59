package io.velradex.onpremise.agents.ftv;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironmentSettingsException;
import io.velradex.onpremise.agents.ftv.env.AgentSettings;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.internal.FilesScanningTask;
import io.velradex.onpremise.agents.ftv.scanner.internal.ForkJoinTaskExecutor;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The FTV agent's path: its settings resolved from the agent arguments and validated, then the
 * workspace scanned for the included classes; then the rules that path rests on.
 */
public class FtvRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void agentSettingsResolveAndTheWorkspaceScanQueuesTheIncludedClasses() throws Exception {
        File workspace = folder.newFolder("ws");
        copyClass(FtvRulesTest.class, new File(workspace, "com/shop/Cart.class"));
        copyClass(Test.class, new File(workspace, "org/vendor/Lib.class"));

        Try<AgentEnvironment> env = AgentEnvironment.create("sl.token=" + token() + ",sl.labId=lab1,sl.buildName=b1,"
                + "sl.appName=shop,sl.includes=com.shop.*,sl.buildMapBatchSize=0,sl.workspace=" + workspace.getAbsolutePath());
        assertTrue(String.valueOf(env.getException()), env.isSuccess());
        assertEquals("http://127.0.0.1:9001/api", env.get().getProperty("sl.server"));
        assertEquals("acme", env.get().getProperty("sl.customerId"));
        // a batch size that is not positive falls through to the default
        assertEquals("1000", env.get().getProperty("sl.buildMapBatchSize"));

        LinkedBlockingQueue<ClassSignature> signatures = new LinkedBlockingQueue<>();
        ScanContext context = new ScanContext(signatures, new LinkedBlockingQueue<ScanMetric>());
        Try<Boolean> scan = new FilesScanningTask(env.get(), context, new ForkJoinTaskExecutor()).invoke();

        assertTrue(String.valueOf(scan.getException()), scan.isSuccess());
        List<String> names = new ArrayList<>();
        signatures.forEach(signature -> names.add(signature.getClassName()));
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).endsWith("FtvRulesTest"));
    }

    @Test
    public void missingAndInvalidSettingsAreAllReportedAtOnce() throws Exception {
        Try<AgentEnvironment> env = AgentEnvironment.create("sl.token=" + token() + ",sl.buildName=b1,sl.includes=*,"
                + "sl.workspace=" + new File(folder.getRoot(), "missing").getAbsolutePath());

        assertTrue(env.isFailure());
        String message = env.getRootCause().getMessage();
        assertTrue(env.getRootCause() instanceof AgentEnvironmentSettingsException);
        assertTrue(message, message.contains("Mandatory properties NOT found: [sl.labId, sl.appName]"));
        assertTrue(message, message.contains("Invalid values for settings: [sl.workspace, sl.includes]"));
    }

    @Test
    public void theWorkspacesOnlyApplicationJarNamesTheAppAndTheIncludedPackages() throws Exception {
        File workspace = folder.newFolder("app");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "com.acme.shop.Main");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "acme-shop");
        new JarOutputStream(new FileOutputStream(new File(workspace, "shop-1.0.jar")), manifest).close();
        new JarOutputStream(new FileOutputStream(new File(workspace, "slf4j-api.jar")), manifest).close();

        Try<AgentEnvironment> env = AgentEnvironment.create("sl.token=" + token() + ",sl.labId=lab1,sl.buildName=b1,"
                + "sl.workspace=" + workspace.getAbsolutePath());

        assertTrue(String.valueOf(env.getException()), env.isSuccess());
        assertEquals("acme-shop", env.get().getProperty("sl.appName"));
        assertEquals("*com.acme.*", env.get().getProperty("sl.includes"));
    }

    @Test
    public void aMainClassInAOneLevelPackageNamesThatPackageAsTheIncludes() throws Exception {
        File workspace = folder.newFolder("app");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "shop.Main");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "shop");
        new JarOutputStream(new FileOutputStream(new File(workspace, "shop-1.0.jar")), manifest).close();

        Try<AgentEnvironment> env = AgentEnvironment.create("sl.token=" + token() + ",sl.labId=lab1,sl.buildName=b1,"
                + "sl.workspace=" + workspace.getAbsolutePath());

        assertTrue(String.valueOf(env.getException()), env.isSuccess());
        assertEquals("*shop.*", env.get().getProperty("sl.includes"));
    }

    @Test
    public void settingsLayersAnswerFrontToBackAndAReplacedLayerMovesToTheFront() {
        AgentSettings settings = new AgentSettings()
                .addFirst(new Settings("args", map("sl.labId", "fromArgs")))
                .addLast(new Settings("sys", map("sl.labId", "fromSys", "sl.appName", "shop")));
        assertEquals("fromArgs", settings.getProperty("sl.labId"));
        assertEquals("shop", settings.getProperty("sl.appName"));
        assertNull(settings.getProperty("sl.buildName"));

        // the lab's answer goes in front of every other layer; a layer of the same name is replaced
        settings.addFirst(new Settings("sys", map("sl.labId", "fromLab")));
        assertEquals(2, settings.size());
        assertEquals("fromLab", settings.getProperty("sl.labId"));
        assertNull(settings.getProperty("sl.appName"));
    }

    private static String token() {
        String payload = "{\"customerId\":\"acme\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:9001/api\"}";
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".none";
    }

    private static void copyClass(Class<?> type, File target) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
            Files.copy(in, target.toPath());
        }
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
