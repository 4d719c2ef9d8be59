/*
 * Bytecode transformer for java.lang.instrument that rewrites classes chosen by a
 * ClassLoaderClassMatcher. Each candidate is parsed by an ASM ClassReader and passed through a
 * ClassLoaderClassVisitor that writes into a ClassWriter. The new bytes are returned only when the
 * visitor reports that it instrumented something. Every other path returns null, which leaves the
 * class unchanged.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.slf4j.Logger;

public class ClassLoaderTransformer implements ClassFileTransformer {

	static Logger LOG = LogFactory.getLogger(ClassLoaderTransformer.class);

	private final ClassLoaderClassMatcher classLoaderMatcher;

	public ClassLoaderTransformer() {
		classLoaderMatcher = new ClassLoaderClassMatcher();
	}

	public ClassLoaderTransformer(String classLoadersExcluded) {
		classLoaderMatcher = new ClassLoaderClassMatcher(classLoadersExcluded);
	}

	@Override
	public byte[] transform(
			ClassLoader loader,
			String className,
			Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException
	{
		// Do not transform already loaded classes
		if (classBeingRedefined != null) {
			LOG.debug("Ignored already loaded class (classBeingRedefined not null): '{}', {}",
					className, ClassLoaderPrinter.toString(loader));
			return null;
		}

		try {
			// Classes the matcher rejects are skipped before any bytecode is parsed.
			if (!classLoaderMatcher.shouldWeave(className)) {
				return null;
			}

			LOG.trace("Try instrument class '{}', {}", className, ClassLoaderPrinter.toString(loader));
			ClassReader reader 								= new ClassReader(classfileBuffer);
			// Flags 0 means ASM computes neither max stack nor frames, so the method visitors must
			// supply both; passing the reader lets unchanged parts be copied from the original.
			ClassWriter classWriter 						= new ClassWriter(reader, 0);
			ClassLoaderClassVisitor visitor = new ClassLoaderClassVisitor(classWriter, className.replace("/", "."), loader);
			// EXPAND_FRAMES delivers frames in expanded form, which AdviceAdapter-based method
			// visitors need.
			reader.accept(visitor, ClassReader.EXPAND_FRAMES);
			// When nothing was rewritten, returning null tells the JVM to keep the original bytes.
			if (!visitor.isInstrumented()) {
				return null;
			}

			LOG.info("Instrumented class '{}', {}", className, ClassLoaderPrinter.toString((loader)));
			return classWriter.toByteArray();

		} catch (Exception e) {
			LOG.error("Failed to instrument class '{}', {}", className, ClassLoaderPrinter.toString((loader)), e);
			// Any failure is logged and null is returned, so the class still loads in its
			// untransformed form.
			return null;
		}
	}
}
