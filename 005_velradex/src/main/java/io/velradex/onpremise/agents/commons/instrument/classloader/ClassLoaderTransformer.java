/*
 * Implements a java.lang.instrument hook that the JVM calls before each class is defined.
 * Returning null tells the JVM to keep the original bytes, and every path returns null except a
 * successful rewrite. A class passes through the redefinition check and then the name matcher;
 * ClassLoaderClassVisitor then rewrites it, and the new bytes are returned only when the visitor
 * reports a change. Any exception is logged and swallowed, so the class still loads unmodified.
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

/**
 * Rewrites class loaders matched by ClassLoaderClassMatcher so that classes under "io.velradex."
 * resolve through the bootstrap loader.
 */
public class ClassLoaderTransformer implements ClassFileTransformer {
	
	static Logger LOG = LogFactory.getLogger(ClassLoaderTransformer.class);
	private final ClassLoaderClassMatcher classLoaderMatcher;
	
	public ClassLoaderTransformer() {
		this.classLoaderMatcher = new ClassLoaderClassMatcher();
	}

	public ClassLoaderTransformer(String classLoadersExcluded) {
		this.classLoaderMatcher = new ClassLoaderClassMatcher(classLoadersExcluded);
	}
	
	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
		
		// A non-null value means the call comes from a redefinition or retransformation of an
		// already loaded class, not its first definition.
		if (classBeingRedefined != null) {
			 /*
			  * do not process classes which are being redefined
			  */
			LOG.debug("Ignored already loaded class (classBeingRedefined not null): '{}', {}", className, ClassLoaderPrinter.toString(loader));
			return null;
		}
		
		try {
			if(!classLoaderMatcher.shouldWeave(className)) {
				return null;
			}
			
			LOG.trace("Try instrument class '{}', {}", className, ClassLoaderPrinter.toString(loader));
			ClassReader reader = new ClassReader(classfileBuffer);
			// Passing the reader lets ASM copy unchanged methods as they are. Flags 0 disables
			// automatic max-stack and frame computation, so the visitors must supply both.
			ClassWriter cw = new ClassWriter(reader, 0);
			// The JVM passes internal names, so "a/b/C" becomes "a.b.C" here.
			ClassLoaderClassVisitor vstr = new ClassLoaderClassVisitor(cw, className.replace("/", "."), loader);
			reader.accept(vstr, ClassReader.EXPAND_FRAMES);
			if (vstr.isInstrumented()) {
				LOG.info("Instrumented class '{}', {}", className, ClassLoaderPrinter.toString(loader));
				return cw.toByteArray();
			}
			return null;
		}
		catch(Exception e) {
			LOG.error("Failed to instrument class '{}', {}", className, ClassLoaderPrinter.toString(loader), e);
			return null;
		}
	}
}
