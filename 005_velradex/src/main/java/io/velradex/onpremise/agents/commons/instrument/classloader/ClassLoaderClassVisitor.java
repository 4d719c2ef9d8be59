package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Hands the instance loadClass(String) and loadClass(String, boolean) methods a class declares to
 * LoadClassMethodVisitor, so the class loader finds the agent's classes; a class without them is
 * left alone (isInstrumented false). A static loadClass, such as a helper's, has no this in local 0
 * and is not a loader's method, so it is left as it is.
 */
class ClassLoaderClassVisitor extends ClassVisitor {

	private final String className;
	private final ClassLoader classLoader;
	private boolean needsStackMapFrames;
	private boolean instrumented;

	ClassLoaderClassVisitor(ClassVisitor cv, String className, ClassLoader classLoader) {
		super(Opcodes.ASM9, cv);
		this.className = className;
		this.classLoader = classLoader;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		// Stack map frames exist from class file version 50 (Java 6) on.
		needsStackMapFrames = (version & 0xFFFF) >= Opcodes.V1_6;
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		// The next visitor is asked first, so a method it drops (null) is returned as dropped.
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		boolean loadClass = LoadClassMethodVisitor.LOAD_CLASS_METHOD.equals(name)
				&& (LoadClassMethodVisitor.LOAD_CLASS_DESC_1.equals(desc) || LoadClassMethodVisitor.LOAD_CLASS_DESC_2.equals(desc));
		// Abstract and native methods have no body to change; static ones are skipped as the class
		// comment says.
		if (mv == null || !loadClass || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE | Opcodes.ACC_STATIC)) != 0) {
			return mv;
		}
		// Set only when a visitor is handed out, so isInstrumented is true only if a loadClass
		// method got the change.
		instrumented = true;
		return new LoadClassMethodVisitor(mv, access, name, desc, className, needsStackMapFrames, classLoader);
	}

	boolean isInstrumented() {
		return instrumented;
	}
}
