/*
 * Assembles a complete class file from a class description and a list of method descriptions.
 * generate first fills in defaults on a copy of the description. It then writes the header, the
 * constructor and each given method, in that order, into one ASM ClassWriter, ends it and returns
 * the bytes. The writer computes stack map frames, so instructions never have to declare them.
 */
package io.velradex.bytecode.generate;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.ClassCharacteristic;
import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ClassGenerator {
    private final int defaultJavaVersion;
    
    public ClassGenerator() {
        this.defaultJavaVersion = Opcodes.V1_7;
    }
    
    public byte[] generate(ClassCharacteristic characteristic, SpecificMethod... methods) {
        // COMPUTE_FRAMES also makes ASM compute max stack and max locals, so method visitors can
        // pass any values for them.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        ClassCharacteristic preparedClass = prepareClass(characteristic);
        // The class header has to be visited before any method, because ASM expects visit to come
        // first.
        preparedClass.accept(writer);
        preparedClass.getConstructor().accept(writer);
        for (SpecificMethod methodCharacteristic : methods) {
            methodCharacteristic.accept(writer);
        }
        writer.visitEnd();
        return writer.toByteArray();
    }

    /**
     * Works on a toBuilder copy, so the caller's description is left unchanged. A javaVersion of 0
     * means unset and becomes Java 7. A null constructor is replaced by one that only calls the
     * superclass constructor.
     */
    private ClassCharacteristic prepareClass(ClassCharacteristic characteristic) {
        ClassCharacteristic.ClassCharacteristicBuilder builder = characteristic.toBuilder();
        if (characteristic.getJavaVersion() == 0) {
            builder.javaVersion(defaultJavaVersion);
        }
        if (characteristic.getConstructor() == null) {
            builder.constructor(defaultConstructor(characteristic));
        }
        return builder.build();
    }

    public static final String CONSTRUCTOR_METHOD_NAME = "<init>";
    /**
     * The generated body loads this from slot 0, calls the superclass <init> with the descriptor
     * TypeUtils builds from null, then returns. The superclass name is read from the description
     * given here when the instruction is visited.
     */
    private SpecificMethod defaultConstructor(ClassCharacteristic classCharacteristic) {
        return SpecificMethod.builder()
                .accessFlag(Opcodes.ACC_PUBLIC)
                .name(CONSTRUCTOR_METHOD_NAME)
                .instruction(new Instruction() {
                    public void accept(MethodVisitor mv) {
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, classCharacteristic.getSuperInternalName(), CONSTRUCTOR_METHOD_NAME, TypeUtils.methodDescriptor(null), false);
                        mv.visitInsn(Opcodes.RETURN);
                    }
                })
                .build();
    }
}
