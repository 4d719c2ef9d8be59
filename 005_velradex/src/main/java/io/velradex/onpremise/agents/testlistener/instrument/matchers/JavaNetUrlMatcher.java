/*
 * Matches the no-argument openConnection method that declares exactly IOException, and wraps it in
 * a URLConnectionMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.URLConnectionMethodVisitor;

public class JavaNetUrlMatcher extends MethodMatcher
{
    private static final String METHOD_NAME = "openConnection";
    /**
     * The no-argument descriptor leaves out openConnection overloads that take a parameter.
     */
    private static final String DESCRIPTOR = "()Ljava/net/URLConnection;";

    /**
     * MethodMatcher compares this as a whole list, so the visited method must declare this one
     * exception and no others.
     */
    private static final String[] EXCEPTIONS = new String[] {
            ClassNameConverter.hashtagToBinaryName("java#io#IOException")
    };

    public JavaNetUrlMatcher() {
        super(METHOD_NAME, DESCRIPTOR, EXCEPTIONS);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String name, String descriptor, MethodVisitor mv, String className) {
        return new URLConnectionMethodVisitor(access, name, descriptor, mv);
    }

}
