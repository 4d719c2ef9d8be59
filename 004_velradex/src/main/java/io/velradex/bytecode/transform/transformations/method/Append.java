/*
 * Runs a fixed instruction sequence right before each exit point of the visited method, using an
 * ASM AdviceAdapter built from that method's access flags, name and descriptor.
 */
package io.velradex.bytecode.transform.transformations.method;

import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.MethodTransformation;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;

public class Append extends MethodTransformation {

    private final Instruction instruction;

    public Append(Instruction instruction) {
        this.instruction = instruction;
    }

    @Override
    public MethodVisitor apply(MethodVisitor mv, SpecificMethod method) {
        return new AdviceAdapter(Opcodes.ASM9, mv, method.getAccessFlag(), method.getName(), method.getDescriptor())
        {
            @Override
            protected void onMethodExit(int returnOpcode) {
                // Writing to this.mv, the wrapped delegate, passes the injected code straight
                // downstream, so this adapter does not process it again as method code.
                instruction.accept(this.mv);
            }
        };
    }
}
