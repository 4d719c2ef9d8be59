package io.velradex.onpremise.agents.instrumentation.transform;

import io.velradex.onpremise.agents.instrumentation.bytecode.BytecodeTransformer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Instruments the class files of a directory that the filter takes, into another directory or in
 * place; the other files of the directory are left as they are.
 */
public class DirTransformer {

    private final BytecodeTransformer bytecodeTransformer;
    private final TransformationFilter transformationFilter;

    public DirTransformer(BytecodeTransformer bytecodeTransformer, TransformationFilter transformationFilter) {
        this.bytecodeTransformer = bytecodeTransformer;
        this.transformationFilter = transformationFilter;
    }

    /**
     * Writes each instrumented class under outputDir at the path it has under inputDir.
     */
    public void transform(File inputDir, File outputDir) throws IOException {
        // Files the filter rejects, and every non-class file, are not copied to outputDir; only
        // instrumented classes are written there.
        Path root = inputDir.toPath();
        // The walk is finished and closed before any write, so writing in place never changes the
        // tree being walked.
        for (Path classFile : classFiles(root)) {
            // This uses the platform separator, for example "a\b\C.class" on Windows; the filter
            // accepts both separators.
            String relativePath = root.relativize(classFile).toString();
            if (transformationFilter.shouldTransform(relativePath)) {
                Path target = outputDir.toPath().resolve(relativePath);
                // Every walked file lies under root, so the parent is never null.
                Files.createDirectories(target.getParent());
                // Files.write replaces an existing target, which is what makes in-place
                // instrumentation work.
                Files.write(target, bytecodeTransformer.transform(classFile, Files.readAllBytes(classFile)));
            }
        }
    }

    public void transformInPlace(File classesDir) throws IOException {
        transform(classesDir, classesDir);
    }

    private static List<Path> classFiles(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }
}
