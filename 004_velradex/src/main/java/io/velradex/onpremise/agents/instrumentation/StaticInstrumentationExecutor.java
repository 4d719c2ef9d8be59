/*
 * Instruments compiled classes at build time, then writes generated support files next to them.
 * Each entry point builds a ClassTransformer from a classpath. It wraps that transformer in the
 * method-hit bytecode transformer and in a filter built from the instrumentation configuration. It
 * runs the transformation first and only then calls generateClasses, which writes the
 * configuration class and the native-image config. execute handles separate directory or jar
 * inputs, each with its own output directory. executeInPlace rewrites a single classes directory
 * and uses only that directory as its classpath.
 */
package io.velradex.onpremise.agents.instrumentation;

import io.velradex.bytecode.transform.ClassTransformer;
import io.velradex.onpremise.agents.instrumentation.bytecode.ConfigurationClassGenerator;
import io.velradex.onpremise.agents.instrumentation.bytecode.CustomerCodeBytecodeTransformer;
import io.velradex.onpremise.agents.instrumentation.configuration.BuildConfiguration;
import io.velradex.onpremise.agents.instrumentation.configuration.InstrumentationConfiguration;
import io.velradex.onpremise.agents.instrumentation.nativeimage.NativeImageConfigCopier;
import io.velradex.onpremise.agents.instrumentation.transform.DirTransformer;
import io.velradex.onpremise.agents.instrumentation.transform.JarTransformer;
import io.velradex.onpremise.agents.instrumentation.transform.TransformationFilter;
import io.velradex.onpremise.agents.instrumentation.transform.TransformationInput;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class StaticInstrumentationExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(StaticInstrumentationExecutor.class);
    /**
     * Appended to directory paths, never to jar paths, when classpath strings are built; e.g.
     * /build/classes becomes /build/classes/.
     */
    protected static final String CLASSPATH_DIR_SUFFIX = "/";

    private final InstrumentationConfiguration instrumentationConfiguration;
    private final BuildConfiguration buildConfiguration;

    /**
     * The classPath collection, not inputs, feeds the ClassTransformer, so classes the inputs
     * reference must be listed there. If any transformation throws, generateClasses is never
     * reached and nothing is generated.
     */
    public void execute(Collection<TransformationInput> inputs, Collection<TransformationInput> classPath, File generatedClassesOutputDir) throws Exception {
        LOGGER.info("StaticInstrumentationExecutor.execute {}", inputs.size());
        ClassTransformer classTransformer = new ClassTransformer(toClassPathStrings(classPath));
        CustomerCodeBytecodeTransformer bytecodeTransformer = new CustomerCodeBytecodeTransformer(classTransformer);

        TransformationFilter transformationFilter = new TransformationFilter(instrumentationConfiguration);
        DirTransformer dirTransformer = new DirTransformer(bytecodeTransformer, transformationFilter);
        JarTransformer jarTransformer = new JarTransformer(bytecodeTransformer, transformationFilter);

        // Transformation runs before generation, so a failure here leaves
        // generatedClassesOutputDir without a configuration class.
        transformClasses(inputs, dirTransformer, jarTransformer);

        generateClasses(generatedClassesOutputDir, buildConfiguration);
    }

    /**
     * Same flow as execute, but it has no jar handling and no separate output location: classes in
     * classesDir are rewritten where they are.
     */
    public void executeInPlace(File classesDir, File generatedClassesOutputDir) throws Exception {
        LOGGER.info("StaticInstrumentationExecutor.executeInPlace {}", classesDir);
        // The classpath holds just this one directory, with the directory suffix added the same
        // way inputToPath adds it.
        ClassTransformer classTransformer = new ClassTransformer(Collections.singletonList(classesDir.getAbsolutePath() + CLASSPATH_DIR_SUFFIX));
        CustomerCodeBytecodeTransformer bytecodeTransformer = new CustomerCodeBytecodeTransformer(classTransformer);

        TransformationFilter transformationFilter = new TransformationFilter(instrumentationConfiguration);
        DirTransformer dirTransformer = new DirTransformer(bytecodeTransformer, transformationFilter);

        dirTransformer.transformInPlace(classesDir);

        generateClasses(generatedClassesOutputDir, buildConfiguration);
    }

    /**
     * Writes the configuration class under the output directory's package path, then copies the
     * native-image config into that same directory. The values written are those of the
     * BuildConfiguration passed in.
     */
    private void generateClasses(File generatedClassesOutputDir, BuildConfiguration buildConfiguration) throws IOException {
        LOGGER.info("StaticInstrumentationExecutor.generateClasses {}", generatedClassesOutputDir);
        ConfigurationClassGenerator configurationClassGenerator = new ConfigurationClassGenerator(buildConfiguration);
        configurationClassGenerator.generateConfigClassFile(generatedClassesOutputDir);

        NativeImageConfigCopier configCopier = new NativeImageConfigCopier();
        configCopier.copyTo(generatedClassesOutputDir);
    }

    /**
     * Inputs are handled in collection order, and the first IOException stops the loop, so outputs
     * of earlier inputs stay written. Any format other than DIR or JAR is skipped without a log
     * entry.
     */
    private void transformClasses(Collection<TransformationInput> inputs, DirTransformer dirTransformer, JarTransformer jarTransformer) throws IOException {
        for (TransformationInput input : inputs) {
            switch (input.getFormat()) {
                case DIR:
                    LOGGER.debug("instrumenting classes in dir {}", input.getInput());
                    dirTransformer.transform(input.getInput(), input.getOutputDirectory());
                    break;
                case JAR:
                    LOGGER.debug("instrumenting classes in jar {}", input.getInput());
                    jarTransformer.transform(input.getInput(), input.getOutputDirectory());
                    break;
                default:
                    // no operation
            }
        }
    }

    private List<String> toClassPathStrings(Collection<TransformationInput> inputs) {
        return inputs.stream()
                .map(this::inputToPath)
                .collect(Collectors.toList());
    }

    /**
     * Applied to each classPath entry; e.g. a DIR entry at /libs/classes yields /libs/classes/,
     * while a JAR entry at /libs/a.jar is returned unchanged.
     */
    private String inputToPath(TransformationInput input) {
        String absolutePath = input.getInput().getAbsolutePath();
        if (input.getFormat() == TransformationInput.Format.DIR) {
            return absolutePath + CLASSPATH_DIR_SUFFIX;
        }
        return absolutePath;
    }
}
