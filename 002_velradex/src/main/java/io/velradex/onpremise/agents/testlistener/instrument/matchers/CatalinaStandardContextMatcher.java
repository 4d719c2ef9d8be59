/*
 * Selects the boolean fireRequestDestroyEvent(ServletRequest) method by exact name and descriptor
 * through MethodMatcher, ignoring access, signature and exceptions, and wraps it in a
 * CatalinaStandardContextMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage.CatalinaStandardContextMethodVisitor;

public class CatalinaStandardContextMatcher extends MethodMatcher
{
    private static final String METHOD_NAME = "fireRequestDestroyEvent";
    private static final String DESCRIPTOR = "(Ljavax/servlet/ServletRequest;)Z";

    public CatalinaStandardContextMatcher()
    {
        super(METHOD_NAME, DESCRIPTOR);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String methodName, String descriptor, MethodVisitor methodVisitor, String className) {
        // The className argument is dropped here; only the method's own details reach the visitor.
        return new CatalinaStandardContextMethodVisitor(access, methodName, descriptor, methodVisitor);
    }
}
