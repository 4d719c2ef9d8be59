package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

/**
 * Injects an early bootstrap-loader delegation into loadClass for agent classes.
 */
class LoadClassMethodVisitor extends AdviceAdapter {
	
	public static String LOAD_CLASS_METHOD = "loadClass";
	
	/*
	 * Descriptors of loadClass(String) and loadClass(String, boolean)
	 */
	public static String LOAD_CLASS_DESC_1 = "(Ljava/lang/String;)Ljava/lang/Class;";
	public static String LOAD_CLASS_DESC_2 = "(Ljava/lang/String;Z)Ljava/lang/Class;";

	private final boolean needsStackMapFrames;
	private final String className;
	/**
	 * True for loadClass(String); otherwise the method is taken to be loadClass(String, boolean),
	 * which has an extra int local.
	 */
	private boolean loadByNameOnly = false;
	
	protected LoadClassMethodVisitor(MethodVisitor mv, int access, String name, String desc, String className, boolean needsStackMapFrames, ClassLoader classLoader) {
		super(Opcodes.ASM9, mv, access, name, desc);
		this.needsStackMapFrames = needsStackMapFrames;
		
		ClassLoaderTransformer.LOG.info("Visiting class '{}', method:'{}', desc:'{}', {}", className, name, desc, ClassLoaderPrinter.toString(classLoader));
		if (LOAD_CLASS_DESC_1.equals(desc)) {
			this.loadByNameOnly = true;
		}
		
		this.className = className;
	}

	@Override
	protected void onMethodEnter() {
		/*
		 * Generate the following equivalent code:
        	if (name.startsWith("io.velradex.")) {
          		return Class.forName(name, false, null);
        	}
		 */
		
		// name.startsWith("io.velradex.")
		visitVarInsn(ALOAD, 1);		// name
		visitLdcInsn("io.velradex.");
		visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
		
		// if (result is false) -> go to (*2)
		Label notAVelradexClass = new Label();
        // IFEQ consumes the boolean from startsWith, so the stack is empty at the label, which
        // matches the empty stack in the frame.
        visitJumpInsn(IFEQ, notAVelradexClass);
        
        // Class.forName(name, false, null);
		visitVarInsn(ALOAD, 1);	// name
		visitInsn(Opcodes.ICONST_0);	// false
		
        visitInsn(Opcodes.ACONST_NULL);	// null class loader
        
        // invoke static Class.forName(String name, boolean initialize, ClassLoader classLoader)
        visitMethodInsn(INVOKESTATIC, Type.getInternalName(Class.class), "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;", false);

        // return result;
        visitInsn(ARETURN);
        
        
        /*
         * We add a label and then the continuation of the existing code.
         */
        visitLabel(notAVelradexClass);	// (*2)
        
        // Class files that require stack map frames need a frame at every branch target, and the
        // writer won't compute one.
        if(needsStackMapFrames) {
	        /*
	         * Define the frame at the branch target; it consists of:
			 * - "this"
			 * - param 1
			 * - boolean resolve (for loadClass(String, boolean) only)
	         */
	        if (this.loadByNameOnly) {
	        	defineFrameForLoadByNameOnly();
	        } else {
	        	defineFrameForLoadByNameAndFlag();
	        }
        }
        
        // if we are here, this class should not be processed
	}

	private void defineFrameForLoadByNameOnly() {
		// Locals are this (the owner's internal name) and the String name; local 1 is the name in
		// both variants.
		visitFrame(Opcodes.F_NEW, 2, new Object[] {ClassNameConverter.classToBinaryName(this.className), Type.getInternalName(String.class)}, 0, new Object[] {});
		
	}

	private void defineFrameForLoadByNameAndFlag() {
		// The boolean resolve argument takes a verifier INTEGER slot.
		visitFrame(Opcodes.F_NEW, 3, new Object[] {ClassNameConverter.classToBinaryName(this.className), Type.getInternalName(String.class), Opcodes.INTEGER}, 0, new Object[] {});
	}

	
	@Override 
	public void visitMaxs(int stack, int variables) {
		
		// The injected code pushes up to three values (name, false, null) for Class.forName.
		super.visitMaxs(Math.max(stack, 3), variables);
	}
}
