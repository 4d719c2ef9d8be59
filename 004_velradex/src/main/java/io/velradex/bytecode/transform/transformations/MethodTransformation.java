/*
 * Wraps an ASM MethodVisitor for one described method; andThen chains two transformations into
 * one.
 */
package io.velradex.bytecode.transform.transformations;

import io.velradex.bytecode.model.SpecificMethod;

import org.objectweb.asm.MethodVisitor;

public abstract class MethodTransformation {

    public abstract MethodVisitor apply(MethodVisitor mv, SpecificMethod method);

    public MethodTransformation andThen(final MethodTransformation next) {

        return new MethodTransformation() {

            @Override
            public MethodVisitor apply(MethodVisitor mv, SpecificMethod method) {

                // next wraps the downstream visitor first and this transformation wraps that
                // result, so each event reaches this transformation before next.
                MethodVisitor applyNext = next.apply(mv, method);
                return MethodTransformation.this.apply(applyNext, method);
            }
        };
    }
}
