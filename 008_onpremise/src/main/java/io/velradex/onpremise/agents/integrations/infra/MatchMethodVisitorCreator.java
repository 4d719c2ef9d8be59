package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;

/**
 * Creates a method visitor for a matched method, given the method's access flags, name,
 * descriptor, signature, exceptions, the next visitor and the owning class.
 */
public abstract class MatchMethodVisitorCreator {

    public abstract MethodVisitor createMethodVisitor(int access, String name, String desc, String signature, String[] exceptions, MethodVisitor mv, String owner);

    /**
     * True when the method is kept under a new name and a woven method takes its place; none is
     * by default.
     */
    public boolean renameMethod(String name, String desc) {
        return false;
    }

    /** Members a creator adds at the end of the class visit; none by default. */
    public ClassVisitEndVisitor classVisitEndVisitor() {
        return NO_MEMBERS_ADDED;
    }

    private static final ClassVisitEndVisitor NO_MEMBERS_ADDED = new ClassVisitEndVisitor() {
        @Override
        public void visitEnd(ClassVisitor classVisitor, String visitedClassName) {
        }
    };
}
