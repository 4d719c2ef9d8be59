package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * A matcher is a class that matches a specific client by the client's main class name.
 */
public abstract class AbstractMatcher
{
    /**
     * This method will be executed for each method in the client's class.
     * It will create a method visitor only if the method matches, otherwise it returns null.
     */
	public abstract MethodVisitor createMethodVisitor(int access, String methodName, String descriptor,
                                                      String signature, String[] exceptions,
                                                      MethodVisitor methodVisitor, String className);
}
