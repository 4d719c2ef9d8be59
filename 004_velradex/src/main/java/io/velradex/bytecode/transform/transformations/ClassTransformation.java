/*
 * Wraps an ASM ClassVisitor with another visitor; andThen chains two transformations so class
 * events pass through this transformation's visitor first and then through next's, ahead of the
 * given visitor.
 */
package io.velradex.bytecode.transform.transformations;

import org.objectweb.asm.ClassVisitor;

public abstract class ClassTransformation {

    public abstract ClassVisitor apply(ClassVisitor cv);

    public ClassTransformation andThen(final ClassVisitor cv, final ClassTransformation next) {
        return new ClassTransformation() {
            @Override
            public ClassVisitor apply(ClassVisitor cv) {
                return ClassTransformation.this.apply(next.apply(cv));
            }
        };
    }
}
