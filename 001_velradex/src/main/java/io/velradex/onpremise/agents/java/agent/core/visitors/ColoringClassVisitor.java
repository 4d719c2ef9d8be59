/*
 * Routes each method of the class being transformed through an instrumenting visitor chosen per
 * class. visit stores the class name in dotted form. visitMethod, which ASM calls only after
 * visit, looks that name up in coloredClasses. A matcher found there may wrap the next visitor's
 * method visitor; otherwise the unwrapped one is returned. Errors while choosing or building the
 * wrapper are recorded and logged, and the method then passes through unchanged.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.matching.AbstractMatcher;
import io.velradex.onpremise.agents.java.agent.core.matching.ColoredClasses;

public class ColoringClassVisitor extends ClassVisitor {
	private final ILogger log;
	private String visitedClassName = null;
	private ColoredClasses coloredClasses;

	public ColoringClassVisitor() {
		this(null, null);
	}

	public ColoringClassVisitor(final ClassVisitor cv, ColoredClasses coloredClasses) {
		super(Opcodes.ASM5, cv);
		this.log = LogFactory.INSTANCE.getLogger("ColoringClassVisitor");
		this.coloredClasses = coloredClasses;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		log.info("visit - version: " + toLog(version) 	+ ", access: " + toLog(access) 	+ ", name: " + toLog(name) 
				+ ", signature: " + toLog(signature) 	+ ", superName: " + toLog(superName) + ", interfaces: " + toLog(interfaces));

		// Internal names use slashes (e.g. java/lang/String), but the key looked up in
		// coloredClasses is the dotted form.
		visitedClassName = name.replace('/', '.');
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
		// The delegate's method visitor is fetched first, so it is what gets returned when no
		// wrapper is made or anything below throws.
		MethodVisitor methodVisitor = cv.visitMethod(access, name, desc, signature, exceptions);
		try {
			AbstractMatcher methodMatcher = coloredClasses.get(visitedClassName);
			if (methodMatcher != null) {
				MethodVisitor mv2 = methodMatcher.createMethodVisitor(access, name, desc, signature, exceptions, methodVisitor, visitedClassName);
				// A matcher may decline this particular method by returning null.
				if (mv2 != null) {
					log.info("Created method visitor of type '{}' for class '{}'", mv2.getClass().getName(), visitedClassName);
					methodVisitor = mv2;
				}
			}
		} catch (Exception e) {
			ErrorsManager.getInstance().setLastErrorAsString(e);
			try {
				ILogger log = LogFactory.INSTANCE.getLogger("ColoringClassVisitor");
				log.error("Failed trying to instrument. Error:", e);
			} catch (Exception e2) {
				ErrorsManager.getInstance().setLastErrorAsString(e2);
			}
		}

		return methodVisitor;
	}
	
	/**
	 * Non-null values are quoted so that empty strings stay visible in the log; null prints as
	 * <null>.
	 */
	private String toLog(Object o) {
		if ( o == null ) {
			return "<null>";
		}
		return "'"+o.toString()+"'";
	}
}
