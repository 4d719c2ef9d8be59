package io.velradex.onpremise.agents.infra.defaultfiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The default files a client jar carries: each lookup extracts its own file from the jar.
 */
public class DefaultFileResolveProcedureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void buildSessionIdIsReadFromItsOwnFileBesideTheToken() throws Exception {
        File jar = folder.newFile("client.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("sltoken"));
            out.write("the-token".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("buildSessionId.txt"));
            out.write("bs-1".getBytes(StandardCharsets.UTF_8));
        }
        String tempDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", folder.newFolder("tmp").getPath());
        try {
            String resolved = new BldSessionIdFileResolveProc().lookInsideJar(jar);
            assertEquals("bs-1", new String(Files.readAllBytes(Paths.get(resolved)), StandardCharsets.UTF_8));
        } finally {
            System.setProperty("java.io.tmpdir", tempDir);
        }
    }
}
