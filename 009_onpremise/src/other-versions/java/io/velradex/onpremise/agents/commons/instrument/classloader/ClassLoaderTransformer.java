/*
 * Rewrites class loader classes as they are first loaded. It filters class names through
 * ClassLoaderClassMatcher, runs ClassLoaderClassVisitor over the bytes with ASM, and returns new
 * bytes only when the visitor reports that it changed something. Every skip path and every failure
 * path returns null, which tells the JVM to keep the original bytes.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class ClassLoaderTransformer implements ClassFileTransformer {
	static Logger LOG = LogFactory.getLogger(ClassLoaderTransformer.class);

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
		// Redefinitions and retransformations of classes that are already loaded are left
		// unchanged, so only first-time loads are rewritten.
		if (classBeingRedefined != null) {
			LOG.debug("Ignored already loaded class (classBeingRedefined not null): '{}', {}", className, ClassLoaderPrinter.toString(loader));
			return null;
		}
		try {
			// A fresh matcher is built on each call without extra exclusions, so only the built-in
			// exclusion list applies here.
			ClassLoaderClassMatcher classLoaderMatcher = new ClassLoaderClassMatcher();
			if (!classLoaderMatcher.shouldWeave(className)) {
				return null;
			}
					
			LOG.trace("Try instrument class '{}', {}", className, ClassLoaderPrinter.toString(loader));
			
			ClassReader reader = new ClassReader(classfileBuffer);
			// Passing the reader lets ASM copy the constant pool and untouched methods directly.
			// Flag 0 means ASM computes neither max stack sizes nor frames, so the visitor has to
			// supply them itself.
			ClassWriter classWriter = new ClassWriter(reader, 0);

			// className arrives in internal slash form, for example java/net/URLClassLoader, and
			// the visitor is given the dotted form.
			ClassLoaderClassVisitor classVisitor = new ClassLoaderClassVisitor(classWriter,
					className.replace("/", "."), loader);
			// EXPAND_FRAMES keeps the method's own frames, expanded as the inserted F_NEW frame needs.
			reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);

			// If the visitor changed nothing, the original bytes are kept even though they were
			// parsed here.
			if (!classVisitor.isInstrumented()) {
				return null;
			}
			
			LOG.info("Instrumented class '{}', {}", className, ClassLoaderPrinter.toString(loader));
			return classWriter.toByteArray();
		} catch (Exception e) {
			// Any exception is logged and null is returned, so the class loads unmodified instead
			// of failing to load.
			LOG.error("Failed to instrument class '{}', {}", className, ClassLoaderPrinter.toString(loader), e);
			return null;
		}
	}
}
