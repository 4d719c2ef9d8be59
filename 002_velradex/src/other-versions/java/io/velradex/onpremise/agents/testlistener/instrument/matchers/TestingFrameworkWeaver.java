/*
 * Drives the per-class bytecode transformation. Each class's bytes are read with ASM, passed
 * through a TestingFrameworksClassVisitor backed by a matcher table built once from the feature
 * settings, and written back out. shouldWeave lets a caller check a dotted class name against that
 * table and the global integration switch before calling transform.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.utils.ClassDumper;

import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class TestingFrameworkWeaver {

    private static Logger LOG = LogFactory.getLogger(TestingFrameworkWeaver.class);

    private ConfigurationData configuration;
    private TestingFrameworksClasses testingFrameworksClasses;

    public TestingFrameworkWeaver(ConfigurationData configuration) {
        this.configuration = configuration;
        this.testingFrameworksClasses = new TestingFrameworksClasses(configuration.getFeaturesData());
    }

    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException {

        try {
            ClassReader reader = new ClassReader(classBytes);

            // Only max stack and locals are computed, frames are not
            ClassWriter classWriter = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);

            TestingFrameworksClassVisitor classVisitor = new TestingFrameworksClassVisitor(classWriter, testingFrameworksClasses);
            reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);

            LOG.info("Instrumented class :'{}', {}", className, ClassLoaderPrinter.toString(loader));

            byte[] bytesAfterTransformation = classWriter.toByteArray();
            // The dump is taken from the bytes already written, so it shows exactly what is
            // returned.
            if (this.configuration.isShowBytecodeAfterInstrumentation()) {
                ClassDumper.dumpClass(className, bytesAfterTransformation);
            }
            return bytesAfterTransformation;
        } catch (Exception e) {
            String message = "Failed instument class "  + className;
            LOG.error(message, e);
            // With ignoreClassFormatExceptions set, null is returned; under the
            // ClassFileTransformer convention this signature follows, that leaves the class
            // unchanged. Otherwise the failure is rethrown as IllegalClassFormatException carrying
            // the original message.
            if (this.configuration.getFeaturesData().getIgnoreClassFormatExceptions()) {
                return null;
            }
            throw new IllegalClassFormatException(message + ": " + e.getMessage());
        }
    }

    public boolean shouldWeave(String regularClassName) {
        // Both the global integration flag and a registered matcher are required. With the flag
        // off, even a registered class gives false.
        if (configuration.getFeaturesData().getEnableTestFrameworksIntegration() && testingFrameworksClasses.get(regularClassName) != null) {
            return true;
        }
        return false;
    }
}
