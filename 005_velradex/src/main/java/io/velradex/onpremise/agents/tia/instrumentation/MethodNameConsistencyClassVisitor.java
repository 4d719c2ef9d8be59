/*
 * Rewrites each method call instruction whose owner, name and descriptor are in the
 * renamed-methods map so that it uses the new name. It also remembers whether any call was
 * rewritten. Only call instructions change; method declarations pass through as they are.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

import java.util.Map;

/**
 * Points the calls to renamed methods at their new names.
 */
public class MethodNameConsistencyClassVisitor extends ClassVisitor {

    private final Map<RenamedMethodKey, String> renamedMethods;
    /**
     * Turns true at the first redirected call and never back, so it is only meaningful after the
     * whole class has been visited.
     */
    private boolean methodsRenamed = false;

    public MethodNameConsistencyClassVisitor(Map<RenamedMethodKey, String> renamedMethods, ClassVisitor cv) {
        super(Opcodes.ASM9, cv);
        this.renamedMethods = renamedMethods;
    }

    public boolean isMethodsRenamed() {
        return methodsRenamed;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // Wraps the next visitor's method visitor, so every other instruction of the method passes
        // on unchanged.
        return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
            @Override
            public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
                // The match must be exact: a call to a/b/FooTest.testBar()V matches only a key
                // recorded as a/b/FooTest, testBar and ()V.
                String renamed = renamedMethods.get(new RenamedMethodKey(owner, name, desc));
                if (renamed != null) {
                    methodsRenamed = true;
                    name = renamed;
                }
                super.visitMethodInsn(opcode, owner, name, desc, isInterface);
            }
        };
    }
}
