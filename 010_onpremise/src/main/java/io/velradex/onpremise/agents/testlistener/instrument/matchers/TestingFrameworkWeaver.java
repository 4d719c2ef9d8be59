/*
 * Rewrites the bytecode of test-framework classes with ASM so that the method-visitor creators
 * registered for them can add their hooks. shouldWeave decides per class name, requiring the
 * integration flag and a creator registered under that exact name. transform reads the class,
 * passes it through a TestingFrameworksClassVisitor built with the whole name-to-creator map, and
 * returns the rewritten bytes. Failures are logged and then either rethrown as
 * IllegalClassFormatException or, when configured to ignore them, answered with null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestingFrameworksClassVisitor;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class TestingFrameworkWeaver {

    private static Logger LOG = LogFactory.getLogger(TestingFrameworkWeaver.class);
    private TestListenerConfiguration configuration;
    private TestingFrameworksClasses testingFrameworksClasses;

    public TestingFrameworkWeaver(TestListenerConfiguration configuration) {
        this.configuration = configuration;
        testingFrameworksClasses = new TestingFrameworksClasses(configuration.getFeaturesData(), configuration.getInstrumentationSettings());
    }

    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException {

        try {
            ClassReader reader = new ClassReader(classBytes);
            // Passing the reader lets ASM copy unchanged methods directly. COMPUTE_MAXS recomputes
            // stack and local sizes but not stack map frames.
            ClassWriter cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            TestingFrameworksClassVisitor classVisitor = new TestingFrameworksClassVisitor(cw, testingFrameworksClasses.getClassMvCreatorsMap());
            // EXPAND_FRAMES hands the visitors uncompressed frames.
            reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);

            LOG.info("Instrumented class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));

            byte[] bytesAfterTransformation = cw.toByteArray();

            // The dump is taken from the final bytes, so it shows the instrumented form.
            if(configuration.isShowBytecodeAfterInstrumentation()){
                ClassDumper.dumpClass(className, bytesAfterTransformation);
            }
            return bytesAfterTransformation;
        }
        catch (Exception ex) {
            String message = "Failed instument class " + className;
            LOG.error(message, ex);

            if(!configuration.getFeaturesData().getIgnoreClassFormatExceptions()) {
                throw new IllegalClassFormatException(message + ": " + ex.getMessage());
            }
        }

        // Reached only after a swallowed failure; returning null tells the JVM to keep the class's
        // original bytes.
        return null;
    }

    /**
     * The name must match a map key exactly, in dotted form such as
     * org.openqa.selenium.remote.RemoteWebDriver.
     */
    public boolean shouldWeave(String regularClassName) {
        if(!configuration.getFeaturesData().getEnableTestFrameworksIntegration()) return false;
        if(testingFrameworksClasses.get(regularClassName) == null) return false;

        return true;
    }

}
