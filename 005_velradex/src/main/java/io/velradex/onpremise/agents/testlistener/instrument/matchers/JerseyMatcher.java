/*
 * Matches the process method that takes a Jersey ContainerRequest and returns void, checking only
 * name and descriptor, and hands it to a JeresyMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.JeresyMethodVisitor;

public class JerseyMatcher extends MethodMatcher
{
    private static final String METHOD_NAME = "process";
    private static final String DESCRIPTOR = "(Lorg/glassfish/jersey/server/ContainerRequest;)V";

    /**
     * The two-argument constructor leaves access, signature and exceptions unchecked.
     */
    public JerseyMatcher() {
        super(METHOD_NAME, DESCRIPTOR);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String name, String descriptor, MethodVisitor mv, String className) {
        return new JeresyMethodVisitor(access, name, descriptor, mv);
    }
}
