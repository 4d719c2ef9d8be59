package io.velradex.onpremise.agents.instrumentation.transform;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Classes to instrument: a class directory or a jar, and the directory the instrumented classes go
 * to.
 */
@Getter
@AllArgsConstructor
public class TransformationInput {

    /**
     * Format picks the transformer: DIR for DirTransformer, JAR for JarTransformer.
     */
    public enum Format { DIR, JAR }

    private final File input;
    private final Format format;
    private final File outputDirectory;
}
