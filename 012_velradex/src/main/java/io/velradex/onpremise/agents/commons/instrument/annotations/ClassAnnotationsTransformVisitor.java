/*
 * Relies on ASM's visiting order, in which a class's annotations come before its attributes, nest
 * members, inner classes, fields and methods. Each of those visit methods, and visitEnd, first
 * calls onAnnotationsEnd and then passes the event on unchanged to the wrapped visitor. So
 * anything transformAnnotations emits reaches that visitor after the existing annotations and
 * before the event that triggered it.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.dependencies.org.objectweb.asm.Attribute;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Calls transformAnnotations once, at the first class event that ASM visits after the class
 * annotations (an attribute, inner class, field, method, or the end of a class with none), so a
 * subclass can add the annotations the class lacks.
 */
public abstract class ClassAnnotationsTransformVisitor extends ClassVisitor {

    /**
     * Set before transformAnnotations runs and never reset, so one instance runs the hook once,
     * even if the hook itself triggers further visit events.
     */
    private boolean annotationsTransformed = false;

    protected ClassAnnotationsTransformVisitor(ClassVisitor cv) {
        // Fixed to the ASM9 API level; every event not overridden here goes straight to cv.
        super(Opcodes.ASM9, cv);
    }

    protected abstract void transformAnnotations();

    private void onAnnotationsEnd() {
        if (!annotationsTransformed) {
            annotationsTransformed = true;
            transformAnnotations();
        }
    }

    @Override
    public void visitAttribute(Attribute attribute) {
        onAnnotationsEnd();
        super.visitAttribute(attribute);
    }

    @Override
    public void visitNestMember(String nestMember) {
        onAnnotationsEnd();
        super.visitNestMember(nestMember);
    }

    @Override
    public void visitInnerClass(String name, String outerName, String innerName, int access) {
        onAnnotationsEnd();
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        onAnnotationsEnd();
        return super.visitField(access, name, descriptor, signature, value);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        onAnnotationsEnd();
        return super.visitMethod(access, name, descriptor, signature, exceptions);
    }

    @Override
    public void visitEnd() {
        onAnnotationsEnd();
        super.visitEnd();
    }
}
