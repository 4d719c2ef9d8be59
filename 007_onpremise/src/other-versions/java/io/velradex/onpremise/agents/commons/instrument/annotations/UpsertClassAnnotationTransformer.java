/*
 * Rewrites a class file so that one class annotation's array field gains one more element, and
 * adds the annotation or the field when the class lacks it. transform passes the bytes through
 * three nested ASM visitors: the class visitor finds the target annotation, the annotation visitor
 * finds the target array, and the array visitor appends the value from ArrayValueInsertion just
 * before the array ends. Flags in the first two visitors record whether their target was seen.
 * When it was not, the missing annotation or field is created at the end by going through the same
 * visitors.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class UpsertClassAnnotationTransformer {
    
    static Logger LOG = LogFactory.getLogger(UpsertClassAnnotationTransformer.class);

    private final String annotationDescriptor;
    private final String arrayFieldName;
    private final ArrayValueInsertion arrayValueInsertion;

    /**
     * Writes the new element into the given array visitor; it is called once per target array,
     * just before that array ends.
     */
    interface ArrayValueInsertion {
        void insert(ModifyingArrayVisitor visitor);
    }

    UpsertClassAnnotationTransformer(String annotationDescriptor, String arrayFieldName, ArrayValueInsertion arrayValueInsertion){
        this.annotationDescriptor = annotationDescriptor;
        this.arrayFieldName = arrayFieldName;
        this.arrayValueInsertion = arrayValueInsertion;
    }

    /**
     * Only a class annotation changes, so the methods' frames are read and written back as they
     * are; recomputing them would load the application's classes through the agent's loader.
     */
    public byte[] transform(byte[] originalClass) {
        ClassWriter writer = new ClassWriter(0);

        ClassReader classReader = new ClassReader(originalClass);

        ClassVisitor transformingVisitor = new UpsertAnnotationClassVisitor(writer, annotationDescriptor, arrayFieldName, arrayValueInsertion);

        classReader.accept(transformingVisitor, 0);
        return writer.toByteArray();

    }

    static class UpsertAnnotationClassVisitor extends ClassAnnotationsTransformVisitor {

        private final String annotationDescriptor;
        private final String arrayFieldName;
        private final ArrayValueInsertion valueInsertion;
        /**
         * Stays false until the target annotation is seen; the hook reads it to decide whether the
         * annotation must be created.
         */
        private boolean updated = false;

        protected UpsertAnnotationClassVisitor(ClassVisitor cv, String annotationDescriptor, String arrayFieldName, ArrayValueInsertion valueInsertion) {
            super(cv);
            this.annotationDescriptor = annotationDescriptor;
            this.arrayFieldName = arrayFieldName;
            this.valueInsertion = valueInsertion;
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            //if we found the annotation - we update it, otherwise, add it at 'transformAnnotations()'
            if (descriptor.equals(annotationDescriptor)) {
                updated = true;
                // Wraps the downstream writer's visitor, so the annotation's other members are
                // forwarded unchanged.
                return new ModifyingAnnotationVisitor(arrayFieldName, valueInsertion, cv.visitAnnotation(descriptor, visible));
            } else {
                return cv.visitAnnotation(descriptor, visible);
            }
        }

        @Override
        protected void transformAnnotations() {
            // if we couldn't find the annotation we add a new annotation
            if (!updated) {
                // Calls this class's own visitAnnotation, which matches the descriptor and returns
                // a ModifyingAnnotationVisitor. The array opened and closed below therefore still
                // gets the inserted value, so the new annotation's field holds exactly one
                // element. The annotation is added as runtime-visible.
                AnnotationVisitor annotationVisitor = visitAnnotation(annotationDescriptor, true);
                AnnotationVisitor arrayVisitor = annotationVisitor.visitArray(arrayFieldName);
                arrayVisitor.visitEnd();
                annotationVisitor.visitEnd();
                LOG.info("Value '{}' was added into annotation field '{}'", annotationDescriptor, arrayFieldName);
            }
        }
    }

    static class ModifyingAnnotationVisitor extends AnnotationVisitor {

        private final String arrayFieldName;
        private final ArrayValueInsertion insertion;
        /**
         * Set when the named array is seen, so visitEnd knows whether the array must be created.
         */
        private boolean targetArrayVisited = false;

        public ModifyingAnnotationVisitor(String arrayFieldName, ArrayValueInsertion insertion, AnnotationVisitor av) {
            super(Opcodes.ASM7, av);
            this.arrayFieldName = arrayFieldName;
            this.insertion = insertion;
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            if (arrayFieldName.equals(name)) {
                targetArrayVisited = true;
                // Only the array named arrayFieldName is changed; other arrays are forwarded as
                // they are.
                return new ModifyingArrayVisitor(insertion, av.visitArray(name));
            } else {
                return av.visitArray(name);
            }
        }

        @Override
        public void visitEnd() {
            // if the array wasn't visited - add a new one
            if (!targetArrayVisited) {
                // Goes through this visitor's own visitArray, so the new array is a
                // ModifyingArrayVisitor and ends up holding just the inserted value.
                AnnotationVisitor annotationVisitor = visitArray(arrayFieldName);
                annotationVisitor.visitEnd();
            }
            // The added array is emitted first, so it is written inside the annotation before the
            // downstream annotation is ended.
            av.visitEnd();
        }
    }

    static class ModifyingArrayVisitor extends AnnotationVisitor {

        private final ArrayValueInsertion arrayValueInsertion;

        public ModifyingArrayVisitor(ArrayValueInsertion arrayValueInsertion,
                                     AnnotationVisitor annotationVisitor) {
            super(Opcodes.ASM7, annotationVisitor);
            this.arrayValueInsertion = arrayValueInsertion;
            this.av = annotationVisitor;
        }

        @Override
        public void visitEnd() {
            // Existing elements have already been forwarded, so the new one is appended last.
            // Duplicates are not checked, so running the transform twice on the same bytes adds
            // the value twice.
            arrayValueInsertion.insert(this);
            av.visitEnd();
        }
    }

}
