/*
 * Copies a jar into a jar of the same name in the output directory, one entry at a time, and
 * instruments the entries the filter accepts. Every other entry is copied byte for byte. transform
 * reads each file entry whole through readAll and asks the TransformationFilter about the entry's
 * name. Accepted bytes go to the BytecodeTransformer, together with a path built from the jar's
 * path and the entry name, and whatever comes back is written in their place.
 */
package io.velradex.onpremise.agents.instrumentation.transform;

import io.velradex.onpremise.agents.instrumentation.bytecode.BytecodeTransformer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes a copy of a jar into the output directory, with the classes the filter takes
 * instrumented and every other entry as it was.
 */
public class JarTransformer {

    private final BytecodeTransformer bytecodeTransformer;
    private final TransformationFilter transformationFilter;

    public JarTransformer(BytecodeTransformer bytecodeTransformer, TransformationFilter transformationFilter) {
        this.bytecodeTransformer = bytecodeTransformer;
        this.transformationFilter = transformationFilter;
    }

    public void transform(File jar, File outputDir) throws IOException {
        // Creates any missing parent directories and does nothing if the directory already exists,
        // so the output stream below can open in a fresh location.
        Files.createDirectories(outputDir.toPath());
        try (ZipFile zipFile = new ZipFile(jar);
             OutputStream out = Files.newOutputStream(outputDir.toPath().resolve(jar.getName()));
             ZipOutputStream zipOut = new ZipOutputStream(out)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The new entry carries only the name, so the source entry's sizes, CRC and
                // compression method are not copied. ZipOutputStream works them out from the bytes
                // written. A directory entry gets no data.
                zipOut.putNextEntry(new ZipEntry(entry.getName()));
                if (!entry.isDirectory()) {
                    byte[] bytes = readAll(zipFile.getInputStream(entry));
                    if (transformationFilter.shouldTransform(entry.getName())) {
                        // The path is the jar's path with the entry name appended, e.g.
                        // "lib/app.jar" and "a/b/C.class" give lib/app.jar/a/b/C.class.
                        bytes = bytecodeTransformer.transform(Paths.get(jar.getPath(), entry.getName()), bytes);
                    }
                    zipOut.write(bytes);
                }
                zipOut.closeEntry();
            }
        }
    }

    /**
     * Closes the stream it is given once it is drained. It reads 8192-byte chunks until read
     * returns -1, so an empty entry yields an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }
}
