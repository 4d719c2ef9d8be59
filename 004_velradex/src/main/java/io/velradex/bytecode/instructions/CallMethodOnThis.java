/*
 * Emits a virtual call on the current object. It loads this, pushes each argument as an LDC
 * constant, then invokes the method described by a SpecificMethod on its owner class.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class CallMethodOnThis implements Instruction {
    private final SpecificMethod method;
    private final Object[] args;

    /**
     * A method without an owner class is rejected, because the call instruction needs one. The
     * args must be constants ASM's visitLdcInsn accepts, in the order the descriptor lists the
     * parameters.
     */
    public CallMethodOnThis(SpecificMethod method, Object... args) {
        if (method.getOwnerClassName() == null) {
            throw new IllegalArgumentException("Owner class of the called method must be non-null");
        }
        this.method = method;
        this.args = args;
    }

    @Override
    public void accept(MethodVisitor mv) {
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        for (Object arg : args) {
            mv.visitLdcInsn(arg);
        }
        // Any return value is left on the stack for the next instruction.
        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, TypeUtils.binaryToInternal(method.getOwnerClassName()), method.getName(), method.getDescriptor(), false);
    }
}
