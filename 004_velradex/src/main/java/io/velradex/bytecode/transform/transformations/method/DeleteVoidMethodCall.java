/*
 * Removes every call to one chosen void method from the visited method's bytecode and puts pops in
 * its place. The constructor rejects targets that are not void. apply wraps the visitor in a
 * GeneratorAdapter that intercepts method-call instructions and asks matches whether each call is
 * the stored target. Calls that don't match pass through unchanged.
 */
package io.velradex.bytecode.transform.transformations.method;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.MethodTransformation;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;

public class DeleteVoidMethodCall extends MethodTransformation {

    private SpecificMethod specificMethod;

    public DeleteVoidMethodCall(SpecificMethod specificMethod) {
        // A null return type is how a void method is marked here; only void calls can be dropped,
        // since code after a non-void call expects its result on the stack.
        if (specificMethod.getReturnType() != null) {
            throw new IllegalArgumentException("void method expected");
        }
        this.specificMethod = specificMethod;
    }

    @Override
    public MethodVisitor apply(MethodVisitor mv, SpecificMethod method) {
        return new GeneratorAdapter(Opcodes.ASM9, mv, method.getAccessFlag(), method.getName(), method.getDescriptor()) {
            @Override
            public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
                // Matching calls are replaced by pops of their arguments, so the operand stack
                // stays balanced exactly as if the call had run. For instance methods the receiver
                // is not among the argument types and is popped after them.
                if(matches(owner, name, descriptor)) {
                    // The argument types come from the call's descriptor, so the pops follow the
                    // exact signature that was called.
                    Type[] argumentTypes = Type.getType(descriptor).getArgumentTypes();
                    removeArgsFromStack(argumentTypes);
                    if (opcode != Opcodes.INVOKESTATIC) {
                        visitInsn(Opcodes.POP);
                    }
                    return;
                }
                super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            }

            private void removeArgsFromStack(Type[] argumentTypes) {
                // Arguments are popped from last to first because the last one pushed is on top;
                // long and double fill two stack slots and need POP2. Example: descriptor (IJ)V
                // emits POP2, then POP.
                for (int i = argumentTypes.length - 1; i >= 0; i--) {
                    if (argumentTypes[i].getSize() == 2) {
                        visitInsn(Opcodes.POP2);
                    } else {
                        visitInsn(Opcodes.POP);
                    }
                }
            }
        };
    }

    private boolean matches(String owner, String name, String descriptor) {
        // ASM gives the owner as an internal name, so it is converted with
        // TypeUtils.internalToBinary before being compared with the stored owner class name; name
        // and descriptor must also match exactly, so overloads stay distinct.
        String ownerClassName = TypeUtils.internalToBinary(owner);
        return specificMethod.getOwnerClassName().equals(ownerClassName) &&
                specificMethod.getName().equals(name) &&
                specificMethod.getDescriptor().equals(descriptor);
    }

}
