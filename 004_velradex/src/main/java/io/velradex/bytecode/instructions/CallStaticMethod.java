/*
 * Emits an INVOKESTATIC for a SpecificMethod after pushing each argument as an LDC constant. The
 * owner class can be given separately or taken from the method.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * An instruction for calling a static method
 */
public class CallStaticMethod implements Instruction {

    private final SpecificMethod method;
    private final String ownerClass;
    private final Object[] args;

    /**
     * ownerClass is a binary name that is only converted to internal form in accept. A null owner
     * is refused here so that it fails at construction rather than while bytecode is being
     * emitted.
     */
    public CallStaticMethod(SpecificMethod method, String ownerClass, Object... args) {
        if (ownerClass == null) {
            throw new IllegalArgumentException("Owner class of the static method must be non-null");
        }
        this.method = method;
        this.ownerClass = ownerClass;
        this.args = args;
    }

    /**
     * Delegates so that a method with no owner class hits the same IllegalArgumentException.
     */
    public CallStaticMethod(SpecificMethod method, Object... args) {
        this(method, method.getOwnerClassName(), args);
    }

    @Override
    public void accept(MethodVisitor mv) {
        for (Object arg : args) {
            mv.visitLdcInsn(arg);
        }
        // Unlike CallMethodOnThis, no receiver is loaded. Any result stays on the stack.
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, TypeUtils.binaryToInternal(ownerClass), method.getName(), method.getDescriptor(), false);
    }
}
