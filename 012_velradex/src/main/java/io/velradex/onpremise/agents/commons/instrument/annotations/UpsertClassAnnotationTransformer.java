/*
 * Rewrites a class file so that one class-level annotation gains an element in one array field.
 * transform reads the bytes with a ClassReader and passes them through
 * UpsertAnnotationClassVisitor into a ClassWriter. Once the target annotation is seen,
 * ModifyingAnnotationVisitor watches its fields, and ModifyingArrayVisitor appends the new element
 * when the target array ends. A missing array is created at the annotation level, and a missing
 * annotation is added through transformAnnotations, each holding just the new element. The reader
 * and writer flags are read on every transform call, so the setters take effect from the next
 * call.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * This class is responsible for updating the annotation that appears on a specific class.
 * It adds a new element into an array field of the annotation, or makes the array field if it doesn't exist.
 */
public class UpsertClassAnnotationTransformer {
    static Logger LOG = LogFactory.getLogger(UpsertClassAnnotationTransformer.class);

    private final String annotationDescriptor;
    private final String arrayFieldName;
    private final ArrayValueInsertion arrayValueInsertion;
    /**
     * Only a class annotation changes, so by default (0) the methods' frames are read and written
     * back as they are. COMPUTE_FRAMES makes ASM rebuild them, with the input's frames skipped on
     * read (SKIP_FRAMES); it may need to load classes through getCommonSuperClass, which the
     * agent's class loader may not see.
     */
    private int classWriterFlag = 0;
    private int classReaderFlag = 0;


    UpsertClassAnnotationTransformer(String annotationDescriptor,
                                     String arrayFieldName,
                                     ArrayValueInsertion arrayValueInsertion) {
        this.annotationDescriptor = annotationDescriptor;
        this.arrayFieldName = arrayFieldName;
        this.arrayValueInsertion = arrayValueInsertion;
    }

    public int getClassWriterFlag() {
        return classWriterFlag;
    }

    public void setClassWriterFlag(int classWriterFlag) {
        this.classWriterFlag = classWriterFlag;
    }

    public int getClassReaderFlag() {
        return classReaderFlag;
    }

    public void setClassReaderFlag(int classReaderFlag) {
        this.classReaderFlag = classReaderFlag;
    }

    public byte[] transform(byte[] originalClass) {
        // getCommonSuperClass is overridden only to log the two types before the exception
        // propagates and the transform fails.
        ClassWriter writer = new ClassWriter(classWriterFlag) {
            @Override
            protected String getCommonSuperClass(String type1, String type2) {
                try {
                    return super.getCommonSuperClass(type1, type2);

                } catch (TypeNotPresentException tnpe) {
                    // ClassWriter.getCommonSuperClass is called only with COMPUTE_FRAMES flag.
                    // Warn about the missing type and rethrow.
                    LOG.warn("TypeNotPresentException in getCommonSuperClass: type1={} type2={}", type1, type2);
                    throw tnpe;
                }
            }
        };
        ClassReader classReader = new ClassReader(originalClass);

        ClassVisitor transformingVisitor = new UpsertAnnotationClassVisitor(writer, annotationDescriptor, arrayFieldName, arrayValueInsertion);
        // The visit drives everything: the writer receives each event after the visitor chain has
        // changed it, so toByteArray afterwards returns the updated class.
        classReader.accept(transformingVisitor, classReaderFlag);

        return writer.toByteArray();
    }

    static class UpsertAnnotationClassVisitor extends ClassAnnotationsTransformVisitor {
        private final String annotationDescriptor;
        private final String arrayFieldName;
        private final ArrayValueInsertion valueInsertion;
        /**
         * Set once the target annotation is seen, so that transformAnnotations adds a fresh
         * annotation only when the class had none. transform creates a new visitor on each call,
         * so the flag is per class.
         */
        private boolean updated = false;

        protected UpsertAnnotationClassVisitor(ClassVisitor cv,
                                               String annotationDescriptor,
                                               String arrayFieldName,
                                               ArrayValueInsertion valueInsertion) {
            super(cv);
            this.annotationDescriptor = annotationDescriptor;
            this.arrayFieldName = arrayFieldName;
            this.valueInsertion = valueInsertion;
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

            // Compares full descriptors such as "La/b/Ann;". The writer's own annotation visitor
            // is wrapped, so every original value still passes through to it.
            if (descriptor.equals(annotationDescriptor)) {
                //Found relevant annotation, modifying it
                updated = true;
                return new ModifyingAnnotationVisitor(arrayFieldName, valueInsertion, cv.visitAnnotation(descriptor, visible));
            }

            return cv.visitAnnotation(descriptor, visible);
        }

        @Override
        protected void transformAnnotations() {
            if (!updated) {
                // This calls this.visitAnnotation and not cv, so the new annotation goes through
                // ModifyingAnnotationVisitor. visitArray then returns a ModifyingArrayVisitor
                // whose visitEnd inserts the element. The later visitEnd sees the array as already
                // visited and adds nothing more. The result is a runtime-visible annotation whose
                // array holds only the new element.
                AnnotationVisitor annotationVisitor = visitAnnotation(annotationDescriptor, true);
                AnnotationVisitor arrayVisitor = annotationVisitor.visitArray(arrayFieldName);
                arrayVisitor.visitEnd();
                annotationVisitor.visitEnd();

                LOG.debug("Value '{}' was added into annotation field '{}'", annotationDescriptor, arrayFieldName);
            }
        }
    }

    static class ModifyingAnnotationVisitor extends AnnotationVisitor {
        private final String arrayFieldName;
        private final ArrayValueInsertion insertion;

        /**
         * Records whether the class's annotation already has the target array; if it does not,
         * visitEnd adds the array.
         */
        private boolean targetArrayVisited = false;

        public ModifyingAnnotationVisitor(String arrayFieldName, ArrayValueInsertion insertion, AnnotationVisitor av) {
            super(Opcodes.ASM9, av);
            this.arrayFieldName = arrayFieldName;
            this.insertion = insertion;
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            // Only the named array is wrapped; other fields and arrays pass through unchanged.
            if (arrayFieldName.equals(name)) {
                targetArrayVisited = true;
                // We are going to modify the array
                return new ModifyingArrayVisitor(insertion, av.visitArray(name));
            }

            return av.visitArray(name);
        }

        @Override
        public void visitEnd() {
            if (!targetArrayVisited) {
                // This must come before av.visitEnd, because no value can be added to an
                // annotation after it ends. The self-call returns a ModifyingArrayVisitor, so the
                // new array gets exactly the inserted element.
                AnnotationVisitor annotationVisitor = visitArray(arrayFieldName);
                annotationVisitor.visitEnd();
            }

            av.visitEnd();
        }
    }

    static class ModifyingArrayVisitor extends AnnotationVisitor {
        private final ArrayValueInsertion arrayValueInsertion;

        public ModifyingArrayVisitor(ArrayValueInsertion arrayValueInsertion, AnnotationVisitor annotationVisitor) {
            super(Opcodes.ASM9, annotationVisitor);
            this.arrayValueInsertion = arrayValueInsertion;
            this.av = annotationVisitor;
        }

        /**
         * visitEnd arrives after every existing element has passed through to av, so the new
         * element is appended last: {A, B} becomes {A, B, C}. insert calls visit(null, value) on
         * this visitor, which forwards the value to av.
         */
        @Override
        public void visitEnd() {
            // Write the new annotation
            arrayValueInsertion.insert(this);

            av.visitEnd();
        }
    }

    /**
     * A single callback per transformer that writes the element; it runs each time a target array
     * ends.
     */
    interface ArrayValueInsertion {
        void insert(ModifyingArrayVisitor visitor);
    }
}
