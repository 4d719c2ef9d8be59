package io.velradex.bytecode.model;

import io.velradex.bytecode.TypeUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * One method by name and descriptor, with its owner (binary name) and, for a method to generate,
 * its instructions. Without a descriptor, it is built from the return type (null for void) and the
 * argument types.
 */
@lombok.Value
@lombok.Builder(toBuilder = true)
public class SpecificMethod implements MethodCharacteristic {
    @lombok.Builder.Default private final int accessFlag = org.objectweb.asm.Opcodes.ACC_PUBLIC;
    private final String name;
    private final String ownerClassName;
    private final String descriptor;
    private final String signature;
    private final String[] exceptions;
    private final Class<?> returnType;
    @lombok.Singular
    private final List<Class<?>> argTypes;
    @lombok.Singular
    private final List<Instruction> instructions;

    public String getDescriptor() {
        // An explicit descriptor wins, and returnType and argTypes are then ignored.
        if (descriptor != null) {
            return descriptor;
        }
        return TypeUtils.methodDescriptor(returnType, argTypes.toArray(new Class<?>[0]));
    }

    /**
     * Same identity: same name and descriptor.
     */
    public boolean matches(SpecificMethod method) {
        return matches(method.getName(), method.getDescriptor());
    }

    public boolean matches(String name, String methodDescriptor) {
        // A null name never matches, not even another method with a null name.
        return this.name != null && this.name.equals(name) && getDescriptor().equals(methodDescriptor);
    }

    public boolean matches(Method method) {
        return matches(method.getName(), Type.getMethodDescriptor(method));
    }

    /**
     * Writes the whole method into the class: header, instructions, then the end.
     */
    public void accept(ClassVisitor visitor) {
        MethodVisitor mv = visitor.visitMethod(accessFlag, name, getDescriptor(), signature, exceptions);
        mv.visitCode();
        for (Instruction instruction : instructions) {
            instruction.accept(mv);
        }
        // The zeros are placeholders; correct values exist only if the ClassWriter computes maxs,
        // as COMPUTE_FRAMES in ClassTransformer does.
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
}
