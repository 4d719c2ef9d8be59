/*
 * One step of method bytecode, written by making calls on an ASM MethodVisitor.
 */
package io.velradex.bytecode.model;

import org.objectweb.asm.MethodVisitor;

public interface Instruction {
    void accept(MethodVisitor mv);
}
