/*
 * Builds archives in a temporary workspace and runs the FTV file scan over them, counting the
 * class signatures it puts on the queue. One test places an entry of three bytes that is not a
 * class before a real class; the other nests a jar inside a war. In both, only the real class,
 * copied from this test's own class file under a com/shop entry name, is expected to give a
 * signature. The environment comes from an agent option string with a locally built token, and the
 * scan settings are reset around each test.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FTV scan of a workspace jar: every class entry is scanned, also after one that fails.
 */
public class JarScanningTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    @After
    public void forgetTheScanSettings() {
        // The settings live in a static field, and clearing it before and after each test keeps
        // one test's settings from reaching another.
        ScanUtils.INSTANCE = null;
    }

    @Test
    public void theEntriesAfterAnUnreadableClassAreStillScanned() throws Exception {
        File workspace = folder.newFolder("ws");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(workspace, "shop-1.0.jar")))) {
            jar.putNextEntry(new ZipEntry("com/shop/Broken.class"));
            // Three bytes cannot be parsed as a class file, so this entry is the one that fails.
            jar.write(new byte[]{1, 2, 3});
            jar.putNextEntry(new ZipEntry("com/shop/Cart.class"));
            // The entry is named Cart.class but holds this test class's bytes, so the signature's
            // class name ends with JarScanningTaskTest, as the check below expects.
            try (InputStream in = JarScanningTaskTest.class.getResourceAsStream("JarScanningTaskTest.class")) {
                byte[] buffer = new byte[8192];
                // Copies until read returns -1; a zero-length read would also end the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    jar.write(buffer, 0, n);
                }
            }
        }
        // Options are a comma-separated key=value list, and sl.workspace points the scan at the
        // folder holding the jar.
        Try<AgentEnvironment> env = AgentEnvironment.create("sl.token=" + token() + ",sl.labId=lab1,sl.buildName=b1,"
                + "sl.appName=shop,sl.includes=com.shop.*,sl.workspace=" + workspace.getAbsolutePath());
        // If creation failed, the message shows the environment's exception.
        assertTrue(String.valueOf(env.getException()), env.isSuccess());

        LinkedBlockingQueue<ClassSignature> signatures = new LinkedBlockingQueue<>();
        ScanContext context = new ScanContext(signatures, new LinkedBlockingQueue<ScanMetric>());
        // invoke returns once the scan is done, so the queue can be checked right away.
        new FilesScanningTask(env.get(), context, new ForkJoinTaskExecutor()).invoke();

        // One signature: the broken entry gave none, and the entry after it was still read.
        assertEquals(1, signatures.size());
        assertTrue(signatures.peek().getClassName(), signatures.peek().getClassName().endsWith("JarScanningTaskTest"));
    }

    @Test
    public void theClassesOfAJarNestedInTheWorkspaceJarAreScanned() throws Exception {
        File workspace = folder.newFolder("ws");
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // The inner jar is built in memory and stored as a single WEB-INF/lib entry of the war, so
        // the scan must open a jar found inside another archive to reach the class.
        try (JarOutputStream jar = new JarOutputStream(inner);
             InputStream in = JarScanningTaskTest.class.getResourceAsStream("JarScanningTaskTest.class")) {
            jar.putNextEntry(new ZipEntry("com/shop/Cart.class"));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                jar.write(buffer, 0, n);
            }
        }
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(workspace, "shop-1.0.war")))) {
            jar.putNextEntry(new ZipEntry("WEB-INF/lib/cart-1.0.jar"));
            jar.write(inner.toByteArray());
        }
        Try<AgentEnvironment> env = AgentEnvironment.create("sl.token=" + token() + ",sl.labId=lab1,sl.buildName=b1,"
                + "sl.appName=shop,sl.includes=com.shop.*,sl.workspace=" + workspace.getAbsolutePath());
        assertTrue(String.valueOf(env.getException()), env.isSuccess());

        LinkedBlockingQueue<ClassSignature> signatures = new LinkedBlockingQueue<>();
        new FilesScanningTask(env.get(), new ScanContext(signatures, new LinkedBlockingQueue<ScanMetric>()), new ForkJoinTaskExecutor()).invoke();

        // The one signature can only come from the class inside the nested jar.
        assertEquals(1, signatures.size());
    }

    private static String token() {
        // Builds a three-part token: header and payload JSON, each URL-safe Base64 without
        // padding, joined by dots with a final part. The payload carries the customer id, agent
        // role and server that token validation looks for.
        String payload = "{\"customerId\":\"acme\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:9001/api\"}";
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".none";
    }
}
