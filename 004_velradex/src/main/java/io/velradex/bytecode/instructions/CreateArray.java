/*
 * Emits bytecode that builds a reference array holding the given elements and leaves it on the
 * operand stack. Each element is pushed either as an LDC constant or, when an InstructionProvider
 * is set, by the instruction the provider returns for that element. The provider path is what lets
 * nested arrays be built by recursion. The static factories and the builder all go through the one
 * constructor.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.Instruction;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class CreateArray<T> implements Instruction {

    private final T[] value;
    private final InstructionProvider<T> createObjectOnStack;

    /**
     * Each inner array becomes a nested CreateArray whose elements are LDC constants. The outer
     * ANEWARRAY uses the inner array class as its component type.
     */
    public static <T> CreateArray<T[]> pushArrayOfArraysOnStack(T[][] value) {
        return pushArrayOnStack(value, new InstructionProvider<T[]>() {
            public Instruction provide(T[] subArray) {
                return pushArrayOnStack(subArray);
            }
        });
    }

    public static <T> CreateArray<T> pushArrayOnStack(T[] value, InstructionProvider<T> createObject) {
        return new CreateArray<T>(value, createObject);
    }

    public static <T> CreateArray<T> pushArrayOnStack(T[] value) {
        return new CreateArray<T>(value, null);
    }

    @Override
    public void accept(MethodVisitor mv) {
        // Worked example for {"a","b"}: LDC 2 and ANEWARRAY leave the new array on the stack. For
        // each element, DUP, LDC index and the value give array, array, index, value. AASTORE then
        // pops the last three, so only the array remains after the loop.
        mv.visitLdcInsn(value.length);
        mv.visitTypeInsn(Opcodes.ANEWARRAY, getTypeInternalName());
        for (int i = 0; i < value.length; i++) {
            mv.visitInsn(Opcodes.DUP);
            mv.visitLdcInsn(i);
            // A null provider means each element is loaded directly, so elements must be
            // LDC-compatible constants.
            if (createObjectOnStack == null) {
                mv.visitLdcInsn(value[i]);
            } else {
                createObjectOnStack.provide(value[i]).accept(mv);
            }
            mv.visitInsn(Opcodes.AASTORE);
        }
    }

    /**
     * The component type comes from the runtime class of the array, not from T, so a String[]
     * passed as Object[] still produces a String array type.
     */
    private String getTypeInternalName() {
        String componentsClassName = value.getClass().getComponentType().getName();
        return TypeUtils.binaryToInternal(componentsClassName);
    }

    /**
     * value must be non-null, because accept reads its length.
     */
    public CreateArray(T[] value, InstructionProvider<T> createObjectOnStack) {
        this.value = value;
        this.createObjectOnStack = createObjectOnStack;
    }

    public static <T> CreateArrayBuilder<T> builder() {
        return new CreateArrayBuilder<T>();
    }

    @lombok.ToString
    public static class CreateArrayBuilder<T> {
        private T[] value;
        private InstructionProvider<T> createObjectOnStack;

        CreateArrayBuilder() {
        }

        public CreateArrayBuilder<T> value(T[] value) {
            this.value = value;
            return this;
        }

        public CreateArrayBuilder<T> createObjectOnStack(InstructionProvider<T> createObjectOnStack) {
            this.createObjectOnStack = createObjectOnStack;
            return this;
        }

        /**
         * Unset fields stay null. A null value only fails later, when accept reads it.
         */
        public CreateArray<T> build() {
            return new CreateArray<T>(value, createObjectOnStack);
        }
    }
}
