/*
 * Rewrites a class's bytecode with ASM to add the testing framework integration hooks. shouldWeave
 * decides whether a class name qualifies: the integration feature must be on and
 * TestingFrameworksClasses must have an entry for the name. transform reads the bytes, runs them
 * through a TestingFrameworksClassVisitor that gets the whole class-to-creator map, and returns
 * the rewritten bytes, dumping them first when configured. transform does not itself check
 * shouldWeave.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestingFrameworksClassVisitor;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 *
 * The transformer for testing frameworks integrations, coloring and agent-shutdown (jmeter & surefire instrumentation)
 *
 */
public class TestingFrameworkWeaver {

	private static Logger LOG = LogFactory.getLogger(TestingFrameworkWeaver.class);

    private ConfigurationData configuration;
    private TestingFrameworksClasses testingFrameworksClasses;

    public TestingFrameworkWeaver(ConfigurationData configuration) {
        this.configuration = configuration;
        this.testingFrameworksClasses = new TestingFrameworksClasses(configuration.getFeaturesData());
    }

    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain
            protectionDomain, byte[] classBytes) throws IllegalClassFormatException {

        try {
            ClassReader reader = new ClassReader(classBytes);
            // Passing the reader lets ASM reuse the original constant pool. COMPUTE_MAXS
            // recomputes the maximum stack and locals after new code is added.
            ClassWriter cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);

            TestingFrameworksClassVisitor classVisitor = new TestingFrameworksClassVisitor(cw, testingFrameworksClasses.getClassMvCreatorsMap());
            reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);
            LOG.info("Instrumented class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));
            byte[] bytesAfterTransformation = cw.toByteArray();

            if (configuration.isShowBytecodeAfterInstrumentation()) {
                ClassDumper.dumpClass(className, bytesAfterTransformation);
            }

            return bytesAfterTransformation;
        } catch (Exception e) {
            String message = "Failed instument class "+className;
            LOG.error(message , e);
            if(configuration.getFeaturesData().getIgnoreClassFormatExceptions()){
                return null;
            } else {
                throw new IllegalClassFormatException(message+ ": "+ e.getMessage());
            }
        }
    }

   /**
    * Both conditions must hold: with integrations disabled, even a listed class such as the
    * Surefire booter returns false.
    */
   public boolean shouldWeave(String regularClassName) {
        if (configuration.getFeaturesData().getEnableTestFrameworksIntegration() &&
                testingFrameworksClasses.get(regularClassName) != null) {
            return true;
        }
        return false;
    }
}
