/*
 * Adds a prebuilt method to either every visited class or only those whose binary names are
 * listed. Each method the class already declares is recorded by name and descriptor as it is
 * visited. At visitEnd, once all existing methods have been seen, the new method's instructions
 * are replayed into a fresh downstream method visitor, but only if no recorded method matches it.
 * The new method therefore comes after all existing methods.
 */
package io.velradex.bytecode.transform.transformations.clazz;

import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.ClassTransformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class CreateMethod extends ClassTransformation {

    private final SpecificMethod newMethod;
    private final List<String> targetClassNames;
    /**
     * True only for the single-argument constructor, where the name list is empty and every class
     * is targeted.
     */
    private final boolean targetAll;

    /**
     * @param newMethod - the method to create
     */
    public CreateMethod(SpecificMethod newMethod) {
        this.newMethod = newMethod;
        this.targetClassNames = Collections.emptyList();
        targetAll = true;
    }

    /**
     * @param newMethod      - the method to create
     * @param targetBinaryClassNames - classes to insert method into
     */
    public CreateMethod(SpecificMethod newMethod, List<String> targetBinaryClassNames) {
        this.newMethod = newMethod;
        this.targetClassNames = targetBinaryClassNames;
        targetAll = false;
    }

    @Override
    public ClassVisitor apply(final ClassVisitor cv) {

        return new ClassVisitor(Opcodes.ASM9, cv) {

            // Per-visitor state: each visitor returned by apply starts with no target flag and no
            // recorded methods.
            private boolean isTargetClass = false;
            private String className;
            private final List<SpecificMethod> visitedMethods = new ArrayList<>();

            @Override
            public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {

                // The list holds binary names, so the internal name from ASM is converted before
                // the lookup.
                String binaryName = TypeUtils.internalToBinary(name);
                if (targetAll || targetClassNames.contains(binaryName)) {
                    this.isTargetClass = true;
                }
                cv.visit(version, access, name, signature, superName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {

                // Only name and descriptor are kept, so the later duplicate check can only compare
                // on what these two fields carry.
                this.visitedMethods.add(SpecificMethod.builder().name(name).descriptor(descriptor).build());
                return cv.visitMethod(access, name, descriptor, signature, exceptions);
            }

            @Override
            public void visitEnd() {

                if (isTargetClass) {
                    // Skipping the method when a match exists avoids emitting a second method with
                    // the same identity into the class.
                    if (matchesNone(newMethod, visitedMethods)) {

                        MethodVisitor methodVisitor = cv.visitMethod(newMethod.getAccessFlag(), newMethod.getName(), newMethod.getDescriptor(), newMethod.getSignature(), newMethod.getExceptions());
                        for (Instruction instruction : newMethod.getInstructions()) {
                            instruction.accept(methodVisitor);
                        }
                        // Passes -1 for both maximum stack and maximum locals instead of sizes
                        // derived from the instructions.
                        methodVisitor.visitMaxs(-1, -1);
                        methodVisitor.visitEnd();
                    }
                }
                cv.visitEnd();
            }
        };
    }

    /**
     * Returns true for an empty list; returns false at the first recorded method for which matches
     * holds.
     */
    private boolean matchesNone(SpecificMethod method, List<SpecificMethod> methods) {

        for (SpecificMethod m : methods) {
            if (m.matches(method)) {
                return false;
            }
        }
        return true;
    }
}
