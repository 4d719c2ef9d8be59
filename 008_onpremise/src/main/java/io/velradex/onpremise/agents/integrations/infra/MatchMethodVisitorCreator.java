package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * Creates a method visitor for a matched method, given the method's access flags, name,
 * descriptor, signature, exceptions, the next visitor and the owning class.
 */
public abstract class MatchMethodVisitorCreator {

    public abstract MethodVisitor createMethodVisitor(int access, String name, String desc, String signature, String[] exceptions, MethodVisitor mv, String owner);
}
