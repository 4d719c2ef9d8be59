/*
 * Factories for instructions that end a method, each an anonymous Instruction emitting a fixed
 * opcode sequence.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.Instruction;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * A set of static methods for building instructions related to method return
 */
public class Returns {

    /**
     * Returns whatever reference is on top of the stack. An earlier instruction must push it, and
     * the method must return a reference type.
     */
    public static Instruction returnFromStack() {
        return new Instruction() {
            @Override
            public void accept(MethodVisitor mv) {
                mv.visitInsn(Opcodes.ARETURN);
            }
        };
    }

    /**
     * The int is boxed and pushed with LDC, then IRETURN returns it. This is only valid in a
     * method whose return type is int or another type the JVM returns through IRETURN.
     */
    public static Instruction returnInt(final int value) {
        return new Instruction() {
            @Override
            public void accept(MethodVisitor mv) {
                mv.visitLdcInsn(value);
                mv.visitInsn(Opcodes.IRETURN);
            }
        };
    }

    public static Instruction returnString(final String value) {
        return new Instruction() {
            @Override
            public void accept(MethodVisitor mv) {
                // null has no constant-pool entry, so it is pushed with ACONST_NULL instead of
                // LDC.
                if (value == null) {
                    mv.visitInsn(Opcodes.ACONST_NULL);
                } else {
                    mv.visitLdcInsn(value);
                }
                mv.visitInsn(Opcodes.ARETURN);
            }
        };
    }

    /**
     * Fits void methods, including constructors.
     */
    public static Instruction justReturn() {
        return new Instruction() {
            @Override
            public void accept(MethodVisitor mv) {
                mv.visitInsn(Opcodes.RETURN);
            }
        };
    }
}
