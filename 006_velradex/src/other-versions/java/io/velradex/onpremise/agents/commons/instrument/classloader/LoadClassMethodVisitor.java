/*
 * Method adapter that injects a prologue into a class loader's loadClass(String) or
 * loadClass(String, boolean). When the requested name starts with "io.velradex.", the method
 * returns Class.forName(name, false, null), which resolves the class through the bootstrap loader
 * without running its static initializer. Other names fall through to the original body. Because
 * the writer computes neither frames nor stack size, the adapter emits its own stack map frame at
 * the branch target and raises max stack.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

/**
 * Prepends a check to loadClass so that names starting with "io.velradex." are resolved through
 * the bootstrap loader.
 */
@SuppressWarnings("SpellCheckingInspection")
class LoadClassMethodVisitor extends AdviceAdapter
{
    public static String LOAD_CLASS_METHOD = "loadClass";
    public static String LOAD_CLASS_DESC_1 = "(Ljava/lang/String;)Ljava/lang/Class;";
    public static String LOAD_CLASS_DESC_2 = "(Ljava/lang/String;Z)Ljava/lang/Class;";

    private final boolean needsStackMapFrames;
    private final String className;
    /**
     * True only for the one-argument descriptor; any other descriptor is framed as the
     * two-argument form.
     */
    private boolean loadByNameOnly = false;

    protected LoadClassMethodVisitor(
            MethodVisitor mv,
            int access,
            String name,
            String desc,
            String className,
            boolean needsStackMapFrames,
            ClassLoader classLoader)
    {
        super(Opcodes.ASM9, mv, access, name, desc);
        this.needsStackMapFrames = needsStackMapFrames;

        ClassLoaderTransformer.LOG.info("Visiting class '{}', method:'{}', desc:'{}', {}", className, name, desc, ClassLoaderPrinter.toString(classLoader));

        if (LOAD_CLASS_DESC_1.equals(desc)) {
            loadByNameOnly = true;
        }

        this.className = className;
    }

    @Override
    protected void onMethodEnter()
    {
        /*
            We add below code at beginning of method loadClass
            if (name.startsWith("io.velradex.")) {
                return java.lang.Class.forName(name, false, null);
             }
        */

        // Check the class name:
        //   name.startsWith("io.velradex.")
        visitVarInsn(Opcodes.ALOAD, 1);
        visitLdcInsn("io.velradex.");
        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        Label not_a_velradex_class = new Label();
        // Slot 1 holds the name parameter, slot 0 being this; IFEQ skips the early return when
        // startsWith pushed false (0).
        super.visitJumpInsn(Opcodes.IFEQ, not_a_velradex_class);

        // Load through the bootstrap class loader:
        //   Class.forName(name, false, null)
        visitVarInsn(Opcodes.ALOAD, 1);
        // The forName arguments are initialize = false, followed by a null loader, which selects
        // the bootstrap loader.
        visitInsn(Opcodes.ICONST_0);
        visitInsn(Opcodes.ACONST_NULL);
        visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Class", "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;", false);
        visitInsn(Opcodes.ARETURN);

        super.visitLabel(not_a_velradex_class);

        // The label is a branch target, so it needs an explicit frame when frames are required. At
        // method entry the locals are just this and the parameters, and the stack is empty.
        if (needsStackMapFrames) {
            if (loadByNameOnly) {
                defineFrameForLoadByNameOnly();
            }
            else {
                defineFrameForLoadByNameAndFlag();
            }
        }
    }

    private void defineFrameForLoadByNameOnly() {
        visitFrame(
                Opcodes.F_FULL,
                2,
                new Object[]{
                        ClassNameConverter.classToBinaryName(className),
                        Type.getInternalName(String.class),

                }, 0, new Object[]{});
    }

    private void defineFrameForLoadByNameAndFlag() {
        // The boolean parameter is listed as INTEGER, the verifier type used for boolean locals.
        visitFrame(
                Opcodes.F_FULL,
                3,
                new Object[]{
                        ClassNameConverter.classToBinaryName(className),
                        Type.getInternalName(String.class),
                        Opcodes.INTEGER,
                }, 0, new Object[]{});
    }

    @Override
    public void visitMaxs(int stack, int locals)
    {
        // The prologue pushes three values (name, 0, null) for forName, so max stack must be at
        // least 3; e.g. an original 2 becomes 3, while 5 stays 5.
        super.visitMaxs(Math.max(stack, 3), locals);
    }
}
