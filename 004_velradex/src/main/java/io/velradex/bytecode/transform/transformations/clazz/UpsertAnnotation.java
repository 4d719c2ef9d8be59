/*
 * Makes sure a class carries a given annotation whose named array field includes one extra
 * element. If the annotation is present, its visitor is wrapped so that the named array, or a
 * newly created one if it is missing, gets the element appended when that array ends. If the
 * annotation is absent, doAfterAnnotations emits it through the same wrapped path, so it appears
 * with an array holding just the new element. The factories taking Class arguments check by
 * reflection that the field exists and is an array of a fitting type. The descriptor-based factory
 * skips that check.
 */
package io.velradex.bytecode.transform.transformations.clazz;

import io.velradex.bytecode.transform.transformations.ClassTransformation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class UpsertAnnotation extends ClassTransformation {

    private final String targetAnnotationDescriptor;
    private final String arrayFieldName;
    private final AnnotationArrayFieldModification arrayFieldModification;

    /**
     * Lives on the transformation, not the returned visitor, so every visitor from apply shares
     * it. apply resets it each time.
     */
    private boolean updated = false; // set once the target annotation has been visited or added

    public static UpsertAnnotation addClassArrayFieldValue(Class<? extends Annotation> targetAnnotation, String arrayFieldName, final Class<?> newElement) {

        AnnotationArrayFieldModification arrayModification = new AnnotationArrayFieldModification() {

            @Override
            public void apply(ModifyingArrayVisitor visitor) {
                // Array elements are visited with a null name, as ASM expects for array values.
                visitor.visit(null, Type.getType(newElement));
            }
        };
        return modifyArrayFieldValue(targetAnnotation, arrayFieldName, newElement, arrayModification);
    }

    /**
     * Takes raw descriptors, so no reflective check of the field or element type is made.
     */
    public static UpsertAnnotation addClassArrayFieldValue(String targetAnnotationDescriptor, String arrayFieldName, final String newElementTypeDescriptor) {

        AnnotationArrayFieldModification arrayModification = new AnnotationArrayFieldModification() {

            @Override
            public void apply(ModifyingArrayVisitor visitor) {
                visitor.visit(null, Type.getType(newElementTypeDescriptor));
            }
        };
        return new UpsertAnnotation(targetAnnotationDescriptor, arrayFieldName, arrayModification);
    }

    public static UpsertAnnotation addStringArrayFieldValue(Class<? extends Annotation> targetAnnotation, String arrayFieldName, final String newElement) {

        AnnotationArrayFieldModification arrayModification = new AnnotationArrayFieldModification() {

            @Override
            public void apply(ModifyingArrayVisitor visitor) {
                visitor.visit(null, newElement);
            }
        };
        return modifyArrayFieldValue(targetAnnotation, arrayFieldName, newElement, arrayModification);
    }

    private static UpsertAnnotation modifyArrayFieldValue(final Class<? extends Annotation> targetAnnotation, final String arrayFieldName, final Object newElement, AnnotationArrayFieldModification modification) {
        verifyFieldAndType(targetAnnotation, arrayFieldName, newElement);
        return new UpsertAnnotation(Type.getDescriptor(targetAnnotation), arrayFieldName, modification);
    }

    private UpsertAnnotation(String targetAnnotationDescriptor, String arrayFieldName, AnnotationArrayFieldModification arrayFieldModification) {
        this.targetAnnotationDescriptor = targetAnnotationDescriptor;
        this.arrayFieldName = arrayFieldName;
        this.arrayFieldModification = arrayFieldModification;
    }

    /**
     * Throws IllegalArgumentException if the field is missing, is not an array, or does not fit
     * the element's class.
     */
    private static void verifyFieldAndType(Class<? extends Annotation> targetAnnotation, String arrayFieldName, Object newElement) {

        try {
            Method method = targetAnnotation.getMethod(arrayFieldName);
            Class<?> returnType = method.getReturnType();
            if (!returnType.isArray()) {
                throw new IllegalArgumentException(String.format("'%s.%s' is not an array", targetAnnotation.getName(), arrayFieldName));
            }
            Class<?> componentType = returnType.getComponentType();
            // For a Class[] field given a Class element, newElement.getClass() is Class and the
            // component type is Class, so the check passes. For a String[] field given a Class
            // element, it is String versus Class, so the check fails.
            if (!newElement.getClass().isAssignableFrom(componentType)) {
                throw new IllegalArgumentException(
                        String.format("'%s.%s' is %s[], not %s[]",
                                targetAnnotation.getName(),
                                arrayFieldName,
                                componentType.getSimpleName(),
                                newElement.getClass().getSimpleName()));
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(String.format("Annotation interface '%s' doesn't have method '%s' declared", targetAnnotation.getName(), arrayFieldName), e);
        }
    }

    @Override
    public ClassVisitor apply(final ClassVisitor cv) {

        updated = false;
        return new AnnotationsFinishedMonitor(cv) {

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

                // The descriptor must match exactly, such as the form returned by
                // Type.getDescriptor.
                if (descriptor.equals(targetAnnotationDescriptor)) {

                    updated = true;
                    return new ModifyingAnnotationVisitor(arrayFieldName, arrayFieldModification, cv.visitAnnotation(descriptor, visible));
                } else {
                    return cv.visitAnnotation(descriptor, visible);
                }
            }

            @Override
            protected void doAfterAnnotations() {

                // Calls this visitor's own visitAnnotation, which sets updated and returns the
                // modifying wrapper. The empty array's visitEnd then runs the modification, so the
                // emitted annotation holds exactly the new element.
                if (!updated) {
                    AnnotationVisitor annotationVisitor = visitAnnotation(targetAnnotationDescriptor, true);
                    AnnotationVisitor arrayVisitor = annotationVisitor.visitArray(arrayFieldName);
                    arrayVisitor.visitEnd();
                    annotationVisitor.visitEnd();
                }
            }
        };
    }

    private static class ModifyingAnnotationVisitor extends AnnotationVisitor {

        private final String arrayFieldName;
        private final AnnotationArrayFieldModification arrayModification;
        /**
         * Records whether the named array appeared, so visitEnd knows whether it must create one.
         */
        private boolean targetArrayVisited = false;

        public ModifyingAnnotationVisitor(String arrayFieldName, AnnotationArrayFieldModification arrayModification, AnnotationVisitor av) {
            super(Opcodes.ASM9, av);

            this.arrayFieldName = arrayFieldName;
            this.arrayModification = arrayModification;
        }

        @Override
        public AnnotationVisitor visitArray(String name) {

            if (arrayFieldName.equals(name)) {

                this.targetArrayVisited = true;
                return new ModifyingArrayVisitor(arrayModification, av.visitArray(name));
            }
            else {

                return av.visitArray(name);
            }
        }

        @Override
        public void visitEnd() {

            if (!this.targetArrayVisited) {
                // Goes through this class's visitArray, so a missing array is still wrapped and
                // receives the new element.
                AnnotationVisitor annotationVisitor = visitArray(arrayFieldName);
                annotationVisitor.visitEnd();
            }
            av.visitEnd();
        }
    }

    public static class ModifyingArrayVisitor extends AnnotationVisitor {

        private final AnnotationArrayFieldModification modification;

        public ModifyingArrayVisitor(AnnotationArrayFieldModification modification, AnnotationVisitor annotationVisitor) {
            super(Opcodes.ASM9, annotationVisitor);

            this.modification = modification;
            this.av = annotationVisitor;
        }

        @Override
        public void visitEnd() {

            // Runs just before the array closes, so the new element follows all existing elements.
            modification.apply(this);
            av.visitEnd();
        }
    }

    /**
     * Adds values to an array through the given visitor when that array is about to end.
     */
    public interface AnnotationArrayFieldModification {

        void apply(ModifyingArrayVisitor visitor);
    }
}
