/*
 * Base type for matchers that receive one method of an ASM-visited class, plus the next visitor
 * mv, and return the MethodVisitor to use.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

public abstract class AbstractMatcher {

    public abstract MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv,String className);

}
