/*
 * Wraps the method visitors of classes listed in a ColoredClasses table. visit records the class
 * name in dotted form, and each visitMethod asks the matcher stored for that name to wrap the
 * downstream method visitor, falling back to the unwrapped one.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.ColoredClasses;

/**
 * A class visitor that is used to execute byte code instrumentation, inject coloring related code.
 * We are visiting the relevant classes and injecting the instrumentation into the classes definitions.
 */
public class ColoringClassVisitor extends ClassVisitor {
	private static Logger LOG = LogFactory.getLogger(ColoringClassVisitor.class);

	/**
	 * Set in visit and read by visitMethod, relying on ASM calling visit before any method.
	 */
	private String visitedClassName = null;

	private ColoredClasses coloredClasses;

	/**
	 * This constructor sets no next visitor and no ColoredClasses table.
	 */
	public ColoringClassVisitor() {
		this(null, null);
	}

	public ColoringClassVisitor(ClassVisitor classVisitor, ColoredClasses coloredClasses) {
		super(Opcodes.ASM7, classVisitor);
		this.coloredClasses = coloredClasses;
	}

	@Override
	public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {
		LOG.info("visit - version: " + toLog(version) + ", access: " + toLog(access) + ", name: " + toLog(name) + ", signature: " + toLog(signature) + ", superName: " +
				toLog(superName) + ", interfaces: " + toLog(interfaces));
		// Dotted form of the internal name, used as the key into coloredClasses.
		visitedClassName = ClassVisitorHelper.slashToDot(name);
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		// The downstream visitor is created first so that the matcher can wrap it.
		MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

		try {
			MatchMethodVisitorCreator methodMatcher = coloredClasses.get(visitedClassName);
			if (methodMatcher != null) {
				MethodVisitor newMv = methodMatcher.createMethodVisitor(access, name, desc, signature, exceptions, mv, visitedClassName);
				// A null result keeps the plain downstream visitor, so the method is written out
				// unchanged.
				if (newMv != null) {
					LOG.info("Created method visitor of type '{}' for class '{}'", newMv.getClass().getName() ,visitedClassName);
					mv = newMv;
				} else {
					LOG.warn("Failed to create matcher for class '{}'.", visitedClassName);
				}
			} else {
				LOG.info("No matcher for  class '{}'.", visitedClassName);
			}
		} catch (Exception ex) {
			ErrorsManager.getInstance().setLastErrorAsString(ex);
			try {
				LOG.error("Failed trying to instrument. Error:", ex);
			} catch (Exception e) {
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
		}

		return mv;
	}

	/**
	 * Null prints as <null>, and anything else is quoted via toString. Arrays such as interfaces
	 * show the default array toString, not their elements.
	 */
	private String toLog(Object o) {
		if (o == null) {
			return "<null>";
		} else {
			return "'" + o.toString() + "'";
		}
	}

}
