package io.velradex.onpremise.agents.instrumentation.nativeimage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies native-image configuration files from the agent JAR into a {@code generated-classes}
 * output tree, preserving directory structure (paths are copied verbatim, including any folder naming such as
 * {@code io.velradex}).
 */
public final class NativeImageConfigCopier {

    /** Classpath locations of the native-image configuration resources. */
    static final String[] NATIVE_IMAGE_CONFIG_FILES = {
            "META-INF/native-image/io.velradex/reflect-config.json",
            "META-INF/native-image/io.velradex/native-image.properties",
            "META-INF/native-image/io.velradex/resource-config.json"
    };

    private static final Logger LOGGER = LoggerFactory.getLogger(NativeImageConfigCopier.class);

    private final ClassLoader classLoader;

    public NativeImageConfigCopier() {
        this(NativeImageConfigCopier.class.getClassLoader());
    }

    NativeImageConfigCopier(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Copies all configuration files to the same relative paths under the given output directory.
     *
     * @param generatedClassesOutputDir e.g. {@code <output>/build/generated-classes}
     * @throws IOException if a file cannot be written
     */
    public void copyTo(File generatedClassesOutputDir) throws IOException {
        for (String resourcePath : NATIVE_IMAGE_CONFIG_FILES) {
            // The stream is closed by try-with-resources on each pass, including the skip path
            // where it is null.
            try (InputStream is = classLoader.getResourceAsStream(resourcePath)) {
                // A missing resource is logged and skipped rather than failing, so a partial set
                // of files can be copied without any exception.
                if (is == null) {
                    LOGGER.warn("Native image config not found on classpath: {}", resourcePath);
                    continue;
                }
                // The classpath path is reused verbatim as the relative destination, so the output
                // keeps the META-INF/native-image folder layout.
                Path destination = Paths.get(generatedClassesOutputDir.getAbsolutePath(), resourcePath);
                // Parent folders must exist before Files.copy, which does not create them.
                Files.createDirectories(destination.getParent());
                // REPLACE_EXISTING lets repeated runs overwrite earlier copies instead of throwing
                // FileAlreadyExistsException.
                Files.copy(is, destination, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.info("Copied {} to {}", resourcePath, destination);
            }
        }
    }
}
