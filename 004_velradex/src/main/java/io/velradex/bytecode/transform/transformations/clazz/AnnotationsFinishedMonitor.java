/*
 * ClassVisitor base that runs a subclass hook once, at the first class-level event that ASM visits
 * after the class annotations. Each overridden visit method calls the hook before forwarding the
 * event, so anything the hook sends to the next visitor lands ahead of that event. A flag lets
 * later events pass straight through. visitSource, visitOuterClass, visitNestHost and
 * visitAnnotation are not overridden, so they never trigger the hook.
 */
package io.velradex.bytecode.transform.transformations.clazz;

import io.velradex.bytecode.AsmConfig;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.RecordComponentVisitor;

/**
 * Calls doAfterAnnotations once, at the first class event that ASM visits after the class
 * annotations (an attribute, inner class, field, method, or the end of a class with none).
 */
public abstract class AnnotationsFinishedMonitor extends ClassVisitor {

    /**
     * Per instance and not synchronized; once it is set, this instance never calls the hook again.
     */
    private boolean annotationsFinished = false;

    protected AnnotationsFinishedMonitor(ClassVisitor cv) {
        super(AsmConfig.ASM_VERSION, cv);
    }

    protected abstract void doAfterAnnotations();

    /**
     * The flag is set before the hook runs, so a visit event raised from within the hook does not
     * call it a second time.
     */
    private void onAnnotationsFinished() {
        if (!annotationsFinished) {
            annotationsFinished = true;
            doAfterAnnotations();
        }
    }

    @Override
    public void visitAttribute(Attribute attribute) {
        onAnnotationsFinished();
        super.visitAttribute(attribute);
    }

    @Override
    public void visitNestMember(String nestMember) {
        onAnnotationsFinished();
        super.visitNestMember(nestMember);
    }

    @Override
    public void visitPermittedSubclass(String permittedSubclass) {
        onAnnotationsFinished();
        super.visitPermittedSubclass(permittedSubclass);
    }

    @Override
    public void visitInnerClass(String name, String outerName, String innerName, int access) {
        onAnnotationsFinished();
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public RecordComponentVisitor visitRecordComponent(String name, String descriptor, String signature) {
        onAnnotationsFinished();
        return super.visitRecordComponent(name, descriptor, signature);
    }

    @Override
    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        onAnnotationsFinished();
        return super.visitField(access, name, descriptor, signature, value);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        onAnnotationsFinished();
        return super.visitMethod(access, name, descriptor, signature, exceptions);
    }

    /**
     * Covers a class with no attributes, inner classes, fields or methods: the hook still runs
     * once, just before the end is forwarded.
     */
    @Override
    public void visitEnd() {
        onAnnotationsFinished();
        super.visitEnd();
    }
}
