/*
 * Passes class events on to a downstream visitor unchanged, except that each method whose name and
 * descriptor match the characteristic has its downstream method visitor wrapped by the
 * transformation. The class name recorded in visit is used when building the description of each
 * matched method, so visit must come before any visitMethod call.
 */
package io.velradex.bytecode.transform.transformations;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.MethodCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Applies a method transformation to the methods of a visited class that match a method characteristic
 */
public class MethodTransformingVisitor extends ClassVisitor {

    private final MethodCharacteristic transformedMethodCharacteristic;
    private final MethodTransformation transformation;
    private String className;

    public MethodTransformingVisitor(MethodCharacteristic transformedMethodCharacteristic, MethodTransformation transformation, ClassVisitor cv) {
        super(Opcodes.ASM9, cv);
        this.transformedMethodCharacteristic = transformedMethodCharacteristic;
        this.transformation = transformation;
    }

    @Override
    public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // Kept for visitMethod, which reads it when building each matched method's description.
        className = name;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {

        // The downstream visitor is requested for every method, so methods that do not match reach
        // it unchanged and matched ones are wrapped around it.
        MethodVisitor originalVisitor = cv.visitMethod(access, name, descriptor, signature, exceptions);
        if(!transformedMethodCharacteristic.matches(name, descriptor)) {
            return originalVisitor;
        }

        // The owner is stored as a binary name, converted from the internal name ASM passes to
        // visit.
        SpecificMethod visitedMethod = SpecificMethod.builder()
                .accessFlag(access)
                .name(name)
                .ownerClassName(TypeUtils.internalToBinary(className))
                .descriptor(descriptor)
                .signature(signature)
                .exceptions(exceptions)
                .build();

        return transformation.apply(originalVisitor, visitedMethod);
    }
}
