/*
 * Rewrites the bytecode of selected testing framework classes with ASM. shouldWeave filters
 * classes: it requires the feature flag and an entry for the class name in the framework class
 * table. transform parses the bytes and passes them through a visitor that gets the table's map of
 * method visitor creators, and returns the rewritten bytes. On any failure it either returns null
 * or throws IllegalClassFormatException, as a feature setting decides.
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
		this.testingFrameworksClasses = new TestingFrameworksClasses(configuration.getFeaturesData());
	}

	public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException {
		try {
			ClassReader reader = new ClassReader(classBytes);
			// Passing the reader lets ASM copy unchanged methods directly. COMPUTE_MAXS recomputes
			// stack and local sizes, but not stack map frames.
			ClassWriter cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
			TestingFrameworksClassVisitor classVisitor = new TestingFrameworksClassVisitor(cw, testingFrameworksClasses.getClassMvCreatorsMap());

			// EXPAND_FRAMES hands frames to the visitor in expanded form, which ASM requires
			// before adapters that insert code.
			reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);

			LOG.info("Instrumented class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));

			byte[] bytesAfterTransformation = cw.toByteArray();

			if (configuration.isShowBytecodeAfterInstrumentation()) {
				ClassDumper.dumpClass(className, bytesAfterTransformation);
			}
			return bytesAfterTransformation;
		} catch (Exception e) {
			String msg = "Failed instument class " + className;
			LOG.error(msg, e);
			if (configuration.getFeaturesData().getIgnoreClassFormatExceptions()) {
				// Under the class file transformer contract, null means no change, so the class
				// loads with its original bytes.
				return null;
			}
			throw new IllegalClassFormatException(msg + ": " + e.getMessage());
		}
	}

	public boolean shouldWeave(String regularClassName) {
		if (configuration.getFeaturesData().getEnableTestFrameworksIntegration() &&
				testingFrameworksClasses.get(regularClassName) != null) {
			return true;
		}
		return false;
	}
}
